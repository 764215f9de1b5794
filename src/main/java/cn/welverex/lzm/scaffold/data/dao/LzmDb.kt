/*
 * Keeps one Room database for TabItemInfo rows in the tab_info table, using Converter for field
 * types. It is built on the first call to get, and callers reach the table through getTabItemDao
 * on that instance.
 */
package cn.welverex.lzm.scaffold.data.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.scaffold.data.bean.TabItemInfo

@Database(entities = [TabItemInfo::class], version = 2, exportSchema = false)
@TypeConverters(Converter::class)
abstract class LzmDb : RoomDatabase() {
    abstract fun getTabItemDao(): TabItemInfoDao

    companion object {
        private var instance: LzmDb? = null

        /**
         * The lock makes concurrent first calls build only one instance. allowMainThreadQueries
         * lets its DAOs run on the UI thread.
         */
        @Synchronized
        fun get(): LzmDb {
            if (instance == null) {
                instance = Room.databaseBuilder(
                        BaseApp.instance(), LzmDb::class.java, "lzm_scaffold.db")
                        .allowMainThreadQueries()
                        .build()
            }
            return instance!!
        }
    }
}

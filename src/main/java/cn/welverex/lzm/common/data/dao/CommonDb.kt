/*
 * Room database holding the server_address table, with AddressType columns mapped through
 * Converters. Callers obtain one lazily built, process-wide instance through get() and then ask it
 * for its DAO.
 */
package cn.welverex.lzm.common.data.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.data.entity.Converters
import cn.welverex.lzm.common.data.entity.ServerAddress

@Database(entities = [ServerAddress::class],version = 1)
@TypeConverters(Converters::class)
abstract class CommonDb : RoomDatabase() {

    companion object {

        private var instance: CommonDb? = null

        fun get(): CommonDb {
            // Locking on the companion stops two threads from each building their own database.
            synchronized(this) {
                if (instance == null) {
                    // allowMainThreadQueries lets DAO calls run on the UI thread without Room
                    // throwing.
                    instance = Room.databaseBuilder(
                        BaseApp.instance(),
                        CommonDb::class.java,
                        "lzm_common.db"
                    ).allowMainThreadQueries().build()
                }
            }
            return instance!!
        }
    }

    abstract fun getServerAddressDao():ServerAddressDao

}

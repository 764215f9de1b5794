/*
 * Defines the Room database that stores AliPushMessage rows and exposes one lazily built instance
 * shared across the process.
 */
package cn.welverex.lzm.push.ali

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.connector.push.ali.AliPushMessage

@Database(entities = [AliPushMessage::class], version = AliPushConfig.DB_VERSION_CODE, exportSchema = false)
abstract class PushDatabase : RoomDatabase() {
    abstract fun pushDao(): PushDao

    companion object {
        val instance: PushDatabase by lazy {
            // Built on first access from the application context; allowMainThreadQueries stops
            // Room from throwing when DAO calls run on the UI thread.
            Room.databaseBuilder(BaseApp.instance(), PushDatabase::class.java, "ali_push.db")
                    .allowMainThreadQueries()
                    .build()
        }
    }
}

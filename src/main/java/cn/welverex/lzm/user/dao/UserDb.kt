/*
 * Defines the Room database that stores companies and login history, reached through one lazily
 * built instance.
 */
package cn.welverex.lzm.user.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.data.bean.LoginedUser

@Database(entities = [ItemCompany::class, LoginedUser::class], version = 3, exportSchema = false)
abstract class UserDb : RoomDatabase() {
    abstract fun userDao(): UserDao

    companion object {

        /**
         * The SQL here must match the LoginedUser entity, because Room checks the table against it
         * after migrating.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `LoginedUser` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                "`phone` TEXT NOT NULL, `password` TEXT NOT NULL, `time` INTEGER NOT NULL)")
            }
        }

        /**
         * Built on first access; allowMainThreadQueries lets the synchronous DAO calls run on the
         * UI thread. Only the 1-to-2 migration exists, so opening a database at version 1 or 2
         * under version 3 has no full path and drops and recreates the tables.
         */
        val instance: UserDb by lazy {
            Room.databaseBuilder(BaseApp.instance(), UserDb::class.java, "lzm_user.db")
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2)
                    .fallbackToDestructiveMigration()
                    .build()
        }
    }
}

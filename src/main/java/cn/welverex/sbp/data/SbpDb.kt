/*
 * One Room database in the file sbp_common.db holds the five cache tables and hands out one DAO
 * per table. Callers reach it through get(), which builds it on the first call with
 * BaseApp.instance() as context.
 */
package cn.welverex.sbp.data

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import cn.welverex.lzm.common.BaseApp

@Database(entities = [SbpHomeEntity::class, SignUpEntity::class, PatroListEntity::class, PatrolDetailEntity::class, PatrolRouterEntity::class], version = 1, exportSchema = false)
abstract class SbpDb : RoomDatabase() {
    abstract fun sbpHomeDao(): SbpHomeDao
    abstract fun signUpDao(): SignUpDao
    abstract fun patrolListDao(): PatrolListDao
    abstract fun patrolDetailDao(): PatrolDetailDao
    abstract fun patrolRouterDao(): PatrolRouterDao

    companion object {
        private var instance: SbpDb? = null

        /**
         * Builds the database once under the companion lock. allowMainThreadQueries lets DAO calls
         * run on the UI thread. fallbackToDestructiveMigration drops and recreates the tables when
         * the version changes and no migration is given.
         */
        fun get(): SbpDb {
            synchronized(this) {
                if (instance == null) {
                    instance = Room.databaseBuilder(BaseApp.instance(), SbpDb::class.java, "sbp_common.db")
                            .allowMainThreadQueries().fallbackToDestructiveMigration().build()
                }
            }
            return instance!!
        }
    }
}

/*
 * Room DAO over the PatrolRouterEntity table, keyed by taskId; Room generates the implementation,
 * and SbpDb hands it out through patrolRouterDao().
 */
package cn.welverex.sbp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PatrolRouterDao {
    @Query("SELECT * FROM PatrolRouterEntity")
    fun getAll(): List<PatrolRouterEntity>

    @Query("SELECT * FROM PatrolRouterEntity WHERE taskId=:taskId")
    fun getById(taskId: String): PatrolRouterEntity

    /**
     * REPLACE makes insert an upsert: a row with an existing taskId overwrites the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(element: PatrolRouterEntity)

    @Query("DELETE FROM PatrolRouterEntity WHERE taskId=:taskId")
    fun deleteById(taskId: String)

    @Query("DELETE FROM PatrolRouterEntity")
    fun deleteAll()

}

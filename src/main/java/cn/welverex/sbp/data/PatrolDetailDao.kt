/*
 * Room DAO over the PatrolDetailEntity table, keyed by taskId; Room generates the implementation,
 * and SbpDb hands it out through patrolDetailDao().
 */
package cn.welverex.sbp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PatrolDetailDao {
    @Query("SELECT * FROM PatrolDetailEntity")
    fun getAll(): List<PatrolDetailEntity>

    @Query("SELECT * FROM PatrolDetailEntity WHERE taskId=:taskId")
    fun getById(taskId: String): PatrolDetailEntity

    /**
     * REPLACE makes insert an upsert: a row with an existing taskId overwrites the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(element: PatrolDetailEntity)

    @Query("DELETE FROM PatrolDetailEntity WHERE taskId=:taskId")
    fun deleteById(taskId: String)

    @Query("DELETE FROM PatrolDetailEntity")
    fun deleteAll()

}

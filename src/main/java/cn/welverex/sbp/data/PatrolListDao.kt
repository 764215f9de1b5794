/*
 * Room DAO over the PatroListEntity table, keyed by type; SbpDb hands it out through
 * patrolListDao().
 */
package cn.welverex.sbp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PatrolListDao {
    @Query("SELECT * FROM PatroListEntity")
    fun getAll(): List<PatroListEntity>

    @Query("SELECT * FROM PatroListEntity WHERE type=:type")
    fun getById(type: String): PatroListEntity

    /**
     * A row whose type already exists replaces the stored one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(element: PatroListEntity)

    @Query("DELETE FROM PatroListEntity WHERE type=:type")
    fun deleteById(type: String)

    @Query("DELETE FROM PatroListEntity")
    fun deleteAll()

}

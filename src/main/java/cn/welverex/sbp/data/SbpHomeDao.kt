/*
 * Room DAO over the SbpHomeEntity table, keyed by type; SbpDb hands it out through sbpHomeDao().
 */
package cn.welverex.sbp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SbpHomeDao {
    @Query("SELECT * FROM SbpHomeEntity")
    fun getAll(): List<SbpHomeEntity>

    @Query("SELECT * FROM SbpHomeEntity WHERE type=:type")
    fun getById(type: String): SbpHomeEntity

    /**
     * A row whose type already exists replaces the stored one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(element: SbpHomeEntity)

    @Query("DELETE FROM SbpHomeEntity WHERE type=:type")
    fun deleteById(type: String)

    @Query("DELETE FROM SbpHomeEntity")
    fun deleteAll()

}

/*
 * Room DAO over the SignUpEntity table; each query matches on pointId, and none filters by taskId.
 */
package cn.welverex.sbp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SignUpDao {
    @Query("SELECT * FROM SignUpEntity")
    fun getAll(): List<SignUpEntity>

    @Query("SELECT * FROM SignUpEntity WHERE pointId=:pointId")
    fun getById(pointId: String): SignUpEntity

    /**
     * A row whose pointId already exists replaces the stored one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(element: SignUpEntity)

    @Query("DELETE FROM SignUpEntity WHERE pointId=:pointId")
    fun deleteById(pointId: String)

    @Query("DELETE FROM SignUpEntity")
    fun deleteAll()

}

/*
 * Room DAO for server_address rows. It adds single insert, delete by url, full or active-filtered
 * reads, and clear-all on top of BaseDao.
 */
package cn.welverex.lzm.common.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cn.welverex.lzm.common.data.entity.ServerAddress

@Dao
interface ServerAddressDao : BaseDao<ServerAddress> {

    /**
     * REPLACE overwrites a row whose url primary key already exists, so saving an address again
     * updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(element: ServerAddress)

    @Query("DELETE FROM server_address WHERE url=:url")
    fun deleteById(url: String)

    @Query("SELECT * FROM server_address")
    fun getAll(): List<ServerAddress>

    @Query("SELECT * FROM server_address WHERE active=:active")
    fun getActive(active:Boolean): List<ServerAddress>

    @Query("DELETE FROM server_address")
    fun deleteAll()
}

/*
 * Generic Room DAO base that gives any entity type delete, update and a bulk insert that replaces
 * rows on conflict. Concrete DAOs such as ServerAddressDao inherit these.
 */
package cn.welverex.lzm.common.data.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<T> {

    @Delete
    fun delete(element:T)

    @Delete
    fun deleteSome(vararg element: T)

    @Delete
    fun deleteList(elements:List<T>)

    @Update
    fun update(element:T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list:List<T>)

}

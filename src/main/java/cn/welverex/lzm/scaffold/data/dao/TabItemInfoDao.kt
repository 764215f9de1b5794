/*
 * Room access to the tab_info table. It can delete every row, insert a row that replaces any row
 * with the same primary key, or read all rows.
 */
package cn.welverex.lzm.scaffold.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import cn.welverex.lzm.common.data.dao.BaseDao
import cn.welverex.lzm.scaffold.data.bean.TabItemInfo

@Dao
interface TabItemInfoDao : BaseDao<TabItemInfo> {
    @Query("DELETE FROM tab_info")
    fun deleteAll()

    @Insert(onConflict = REPLACE)
    fun insert(element: TabItemInfo)

    @Query("SELECT * FROM tab_info")
    fun getAll(): List<TabItemInfo>
}

/*
 * Declares the Room queries for two tables: cached companies and previously logged-in users.
 */
package cn.welverex.lzm.user.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.data.bean.LoginedUser

@Dao
interface UserDao {

    /**
     * REPLACE overwrites an existing row that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCompany(company: ItemCompany)

    /**
     * Uses the default conflict strategy, so a duplicate key aborts the insert with an error.
     */
    @Insert
    fun insertCompanys(companys: List<ItemCompany>)

    @Query("SELECT * FROM ItemCompany ")
    fun queryCompany(): List<ItemCompany>

    @Query("DELETE FROM ItemCompany ")
    fun deleteAllCompany()


    @Insert
    fun saveLoginUsers(users: List<LoginedUser>)

    /**
     * Newest logins come first, ordered by the time column.
     */
    @Query("SELECT * FROM LoginedUser ORDER BY time DESC")
    fun queryLoginUsers(): List<LoginedUser>

    @Query("DELETE FROM LoginedUser")
    fun deleteAllLoginUsers()
}

/*
 * Wraps the DAO in static calls that run synchronously on the caller's thread.
 */
package cn.welverex.lzm.user.dao

import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.data.bean.LoginedUser

class UserDbUtil {

    companion object {

        /**
         * The first call to any helper here opens the database.
         */
        private val dao: UserDao by lazy { UserDb.instance.userDao() }

        fun clearCompanies() {
            dao.deleteAllCompany()
        }

        fun saveCompanies(companies: List<ItemCompany>) {
            // Any key already in the table aborts the insert, so callers clear first when
            // replacing the list.
            dao.insertCompanys(companies)
        }

        fun loadCompanies(): List<ItemCompany> {
            return dao.queryCompany() ?: emptyList()
        }

        fun saveLoginUsers(users: List<LoginedUser>) {
            dao.saveLoginUsers(users)
        }

        fun queryLoginUsers(): List<LoginedUser> {
            // Ordered newest first.
            return dao.queryLoginUsers()
        }

        fun deleteAllLoginUsers() {
            dao.deleteAllLoginUsers()
        }
    }
}

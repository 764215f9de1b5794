/*
 * Implements the connector's UserAuthService by creating a fresh repository on each call and
 * returning its LiveData as is: logout goes to LoginRepository and the company list to
 * UserRepository. init ignores its context and does nothing.
 */
package cn.welverex.lzm.user.data.service

import android.content.Context
import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.connector.user.UserAuthService
import cn.welverex.lzm.user.data.repo.LoginRepository
import cn.welverex.lzm.user.data.repo.UserRepository

class UserAuthServiceImpl: UserAuthService {
    override fun init(context: Context?) {
    }

    override fun logout(): LiveData<Resource<Map<String, Any>>> {
        return LoginRepository().logout()
    }

    override fun getCompanies(): LiveData<Resource<List<ItemCompany>>> {
        return UserRepository().getCompanies()
    }
}

/*
 * Declares an ARouter provider for user session actions; both calls return LiveData that carries
 * results wrapped in Resource.
 */
package cn.welverex.lzm.connector.user

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.Resource

import com.alibaba.android.arouter.facade.template.IProvider

interface UserAuthService :IProvider {
    /**
     * 获取当前用户具有的公司列表
     */
    fun getCompanies() : LiveData<Resource<List<ItemCompany>>>
    /**
     * 登出
     */
    fun logout() :LiveData< Resource < Map<String, Any>>>

}

/*
 * Declares an ARouter provider contract for loading VIP center and VIP detail data; each call
 * returns LiveData wrapping a Resource, so callers observe the result instead of receiving it
 * directly.
 */
package cn.welverex.lzm.connector.member.service

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.member.data.VipCenterInfoEntity
import cn.welverex.lzm.connector.member.data.VipInfoEntity

import com.alibaba.android.arouter.facade.template.IProvider

interface MemberInfoService : IProvider {

    /**
     * VIP中心
     */
    fun getVipCenterInfo(): LiveData<Resource<VipCenterInfoEntity>>

    /**
     * VIP详情
     */
    fun getVipInfo(): LiveData<Resource<VipInfoEntity>>
}

/*
 * Exposes the address lookup to other modules through an ARouter route and hands each
 * getAddressInfo call to a new TsRepository; init does nothing, so no setup is needed before use.
 */
package com.welverex.lzm.ts.service

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.service.AddressService

import com.welverex.lzm.ts.repo.TsRepository

@Route(path = "/ts/AddressServiceImpl")
class AddressServiceImpl : AddressService{
    override fun init(context: Context?) {

    }

    override fun getAddressInfo(): LiveData<Resource<AddressInfo>> {
        return TsRepository().getAddressInfo()
    }


}

/*
 * A view model that passes list requests to a repository it creates itself and returns that
 * repository's observable result unchanged.
 */
package cn.welverex.lzm.common.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListParams
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.data.repo.ListRepo

import com.google.gson.internal.LinkedTreeMap

open class ListVm : ViewModel() {

    private val listRepo = ListRepo()

    /**
     * useCache defaults to false and goes straight to the repository along with url and params.
     */
    fun loadData(
        url: String, params: ListParams, useCache: Boolean = false
    ): LiveData<Resource<ListResponse<LinkedTreeMap<String, Any>>>> {
        return listRepo.loadData(url, params, useCache)
    }

}

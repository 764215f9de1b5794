/*
 * A ViewModel that forwards search calls to one lazily built SearchRepository and returns its
 * LiveData unchanged.
 */
package cn.welverex.sbp.service.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.sbp.bean.home.TicketEntity
import cn.welverex.sbp.bean.mine.ContactSearchBean
import cn.welverex.sbp.bean.mine.SearchBookBean
import cn.welverex.sbp.service.repo.SearchRepository

/**
 * 搜索(综合/通讯录)
 */
class SearchVm : ViewModel() {
    private val repo by lazy { SearchRepository() }

    /**
     *  搜索通用
     */
    fun searchHome(pageNum: Int, pageSize: Int, keyword:String): LiveData<Resource<ListResponse<TicketEntity>>> {
        return repo.searchHome(pageNum, pageSize, keyword)
    }
    /**
     * 通讯录拼音检索
     */
    fun contactsTile(type: Int = 1, name: String = ""): LiveData<Resource<ContactSearchBean>> {
        // Because name defaults to an empty String here and is non-null, the repository's null
        // default for realname is never reached through this method.
        return repo.contactsTile(type, name)
    }
    /**
     * 通讯录检索
     */
    fun searchTile(name: String = ""): LiveData<Resource<SearchBookBean>> {
        // The same applies here: name is never null when it reaches the repository.
        return repo.searchTile(name)
    }
}

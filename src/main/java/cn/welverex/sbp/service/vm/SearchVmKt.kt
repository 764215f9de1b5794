/*
 * Turns the LiveData from SearchVm.searchHome into a suspend call. It suspends until the stream
 * reports Success or Failure, then resumes with a Pair of a success flag and the resource.
 */
@file:JvmName("SearchVmKt")

package cn.welverex.sbp.service.vm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.sbp.bean.home.TicketEntity

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 通用首页搜索
 * @receiver SearchVm
 * @return Pair<Boolean, Resource<ListResponse<TicketEntity>>?>
 */
suspend fun SearchVm.searchHomeAwait(owner: LifecycleOwner, pageNum: Int, pageSize: Int, keyword:String): Pair<Boolean, Resource<ListResponse<TicketEntity>>?> {
    // The caller stays suspended until resume is called. If neither Success nor Failure arrives
    // while owner is active, it never resumes.
    return suspendCoroutine { cont ->
        val live = searchHome(pageNum, pageSize, keyword)
        live.observe(owner, Observer {
            // States other than Success and Failure are ignored, so the coroutine keeps waiting.
            when (it.state) {
                ResourceState.Success -> it.let { value -> cont.resume(Pair(true, value)) }
                // Failure yields (false, null), so the failure resource's details do not reach the
                // caller.
                ResourceState.Failure -> cont.resume(Pair(false, null))
                else -> {
                }
            }
        })
    }
}

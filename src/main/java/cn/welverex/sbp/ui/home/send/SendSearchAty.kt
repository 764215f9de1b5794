/*
 * Searches the orders the user sent. It plugs a ListDataLoad into TicketSearchAty, and that loader
 * asks SbpVm for each page with owner = 100, the condition of the sent list, together with the
 * current keyword.
 */
package cn.welverex.sbp.ui.home.send

import android.content.Context

import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.sbp.bean.home.TicketEntity
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.ticketListAwait
import cn.welverex.sbp.ui.search.TicketSearchAty
import cn.welverex.sbp.utils.ListDataLoad

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 我发起的工单搜索
 */
@Route(path = "/sbp/SendSearchAty")
class SendSearchAty : TicketSearchAty() {
    /**
     * Lazy, so the ViewModel is fetched on first load, scoped to this activity, and then reused.
     */
    private val sbpVm: SbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }

    /**
     * The getter builds a new loader on every access. keyWord is read inside load, so each page
     * request uses the keyword as it is at that moment.
     */
    override val listDataLoad: ListDataLoad<TicketEntity> get() {
        return object : ListDataLoad<TicketEntity> {
            override suspend fun load(pageNum: Int, pageSize: Int): Pair<Boolean, Resource<ListResponse<TicketEntity>>?> {
                // 与"我发起的"列表同一条件，加上搜索关键字
                return sbpVm.ticketListAwait(this@SendSearchAty, pageNum, pageSize, owner = 100, keyword = keyWord)
            }
        }
    }

    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/SendSearchAty")
        }
    }
}

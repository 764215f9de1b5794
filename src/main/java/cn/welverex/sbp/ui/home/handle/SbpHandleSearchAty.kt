/*
 * Searches tickets for one of the two handle tabs, reusing the paging and keyword input of
 * TicketSearchAty. The tab label passed to lunch decides which single list filter goes into
 * ticketListAwait. Each page request is built from that label's filter and the current keyWord.
 */
package cn.welverex.sbp.ui.home.handle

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

@Route(path = "/sbp/SbpHandleSearchAty")
class SbpHandleSearchAty : TicketSearchAty() {
    private val sbpVm: SbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }

    private val name: String by lazy {
        // With no extra, name is empty, so both taskStage and notifyType stay null.
        intent?.getStringExtra(NAME_KEY) ?: ""
    }
    /**
     * 处理过的（handled），督办过的（supved）
     */
    private val taskStage: String? by lazy {
        // For example, name "处理过的" gives taskStage "handled" and notifyType null; "督办过的" gives the
        // reverse.
        if ("处理过的" == name) "handled" else null
    }
    private val notifyType: String? by lazy {
        if ("督办过的" == name) "supved" else null
    }

    /**
     * The getter builds a new loader on every access, and each load reads keyWord at call time.
     */
    override val listDataLoad: ListDataLoad<TicketEntity> get() {
        return object : ListDataLoad<TicketEntity> {
            override suspend fun load(pageNum: Int, pageSize: Int): Pair<Boolean, Resource<ListResponse<TicketEntity>>> =
                    sbpVm.ticketListAwait(this@SbpHandleSearchAty, pageNum, pageSize, taskStage, notifyType, keyword = keyWord)
        }
    }

    companion object {
        private const val NAME_KEY = "name_key"
        /**
         * The name must equal one of the two tab labels exactly, or no stage or type filter is
         * sent.
         */
        fun lunch(context: Context, name: String) {
            ARouterUtil.getARouter().build("/sbp/SbpHandleSearchAty").apply {
                withString(NAME_KEY, name)
            }.navigation(context)
        }
    }
}

/*
 * Reuses the ticket search screen and only supplies its paging source, so each page request runs
 * the search view model's home search with the current keyword.
 */
package cn.welverex.sbp.ui.home

import android.content.Context
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.sbp.bean.home.TicketEntity
import cn.welverex.sbp.service.vm.SearchVm
import cn.welverex.sbp.service.vm.searchHomeAwait
import cn.welverex.sbp.ui.search.TicketSearchAty
import cn.welverex.sbp.utils.ListDataLoad
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/sbp/HomeSearchAty")
class HomeSearchAty : TicketSearchAty() {

    companion object {
        // 开启页面
        fun lunch(context: Context) {
            // This path must match the @Route path above, or the router cannot resolve this
            // screen.
            ARouterUtil.navigation(context, "/sbp/HomeSearchAty")
        }
    }

    /**
     * Fetched lazily so the activity-scoped view model is obtained on first use.
     */
    private val searchMv: SearchVm by lazy {
        ViewModelProviders.of(this).get(SearchVm::class.java)
    }

    /**
     * The getter builds a fresh loader on every read.
     */
    override val listDataLoad: ListDataLoad<TicketEntity> get() {
        return object : ListDataLoad<TicketEntity> {
            override suspend fun load(pageNum: Int, pageSize: Int): Pair<Boolean, Resource<ListResponse<TicketEntity>>?> {
                // keyWord is read when load runs.
                return searchMv.searchHomeAwait(this@HomeSearchAty, pageNum, pageSize, keyWord)
            }
        }
    }
}

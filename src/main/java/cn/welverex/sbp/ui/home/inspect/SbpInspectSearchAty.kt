/*
 * Provides a routed search screen for inspection work orders. The base search activity supplies
 * the keyword and paging, and this class plugs in its adapter, hint and a page loader. Each page
 * request goes to SbpVm, filtered by the entry type and by the keyword as taskSn.
 */
package cn.welverex.sbp.ui.home.inspect

import com.alibaba.android.arouter.facade.annotation.Route

import android.content.Context

import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.bean.home.inspect.InspectPageBean
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.inspectPageAwait
import cn.welverex.sbp.ui.search.BaseSearchAty
import cn.welverex.sbp.utils.ListDataLoad

import kotlin.Pair

@Route(path = "/sbp/SbpInspectSearchAty")
class SbpInspectSearchAty : BaseSearchAty<InspectPageBean>() {

    private val sbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
    /**
     * Read lazily from the launching intent, so a missing intent or extra yields 0.
     */
    private val type by lazy { intent?.getIntExtra(TYPE_KEY, 0) ?: 0 }

    private val inspectAdapter by lazy { SbpInspectAdapter(this) }
    override val adapter: MyBaseAdapter<InspectPageBean>
        get() = inspectAdapter

    override val searchHint: String
        get() = "输入巡检工单编号搜索"

    override val listDataLoad: ListDataLoad<InspectPageBean>
        get() = object : ListDataLoad<InspectPageBean> {
            override suspend fun load(
                pageNum: Int,
                pageSize: Int
            ): Pair<Boolean, Resource<ListResponse<InspectPageBean>>> {
                return sbpVm.inspectPageAwait(this@SbpInspectSearchAty, type, pageNum, pageSize, taskSn = keyWord)
            }
        }

    companion object {
        private const val TYPE_KEY = "type_key"

        fun lunch(context: Context, type: Int) {
            // This path must match the @Route annotation above for navigation to reach this
            // screen.
            ARouterUtil.getARouter().build("/sbp/SbpInspectSearchAty")
                .withInt(TYPE_KEY, type).navigation(context)
        }
    }
}

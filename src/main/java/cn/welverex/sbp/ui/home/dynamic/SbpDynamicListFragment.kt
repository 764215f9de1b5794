/*
 * Shows a paged list of notices for one tab, filtered by a notice type derived from the tab name.
 * On each loadData call it reloads from the first page; only the first call also registers setView
 * as the status layout's init step. load hands paging to the status layout's loadList, supplying a
 * ListDataLoad that fetches through SbpVm, reports the server total to setTotal and shows the
 * content. Tapping an item opens the web view route with the item's content as the URL.
 */
package cn.welverex.sbp.ui.home.dynamic

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.DynamicAdapter
import cn.welverex.sbp.bean.dynamic.NoticePageBean
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.noticePageAwait
import cn.welverex.sbp.utils.ListDataLoad
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.loadList
import cn.welverex.sbp.utils.sbpInit
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class SbpDynamicListFragment(private var name: String = "", private val setTotal: (String, Int) -> Unit = { _, _ -> }) :
    LateInitFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page the system rebuilds gets its tab name back from the saved state; its total listener
        // is not kept.
        savedInstanceState?.getString("name")?.let { name = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("name", name)
    }

    private val sbpVm: SbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }
    private val adapter: DynamicAdapter by lazy {
        // The click callback receives the tapped item and builds a WebParam from it: a fixed
        // title, the item's title, and its createdAt formatted by TimeUtil.
        DynamicAdapter(requireContext()) {
            // If the fragment has no context when the tap arrives, nothing is opened.
            context?.let { ctx ->
                ARouterUtil.aRouter.build("/web/WebViewActivity").apply {
                    this.withSerializable(
                        "web_param",
                        WebParam(
                            url = it.content,
                            title = "动态详情",
                            sbpTitle = it.title,
                            sbpTimer = TimeUtil.formatDateYMDMDot(it.createdAt)
                        )
                    )
                }.navigation(ctx)
            }
        }
    }

    // true until the list views have been set up on the first load
    var boolean = true

    // notice type requested from the server for this tab; empty means all
    private val noticeType: String by lazy {
        // Tab names map as follows: FOUR_NAME gives "3", TWO_NAME gives "1", THREE_NAME gives "2",
        // and ONE_NAME or any other name gives "". Because this value is lazy, it is fixed at the
        // first load, after onCreate has restored name.
        when {
            name == FOUR_NAME -> "3"
            name == TWO_NAME -> "1"
            name == THREE_NAME -> "2"
            else -> ""
        }
    }

    companion object {

        const val ONE_NAME = "全部"
        const val TWO_NAME = "通知"
        const val THREE_NAME = "制度"
        const val FOUR_NAME = "知识"
    }

    override fun getLayoutId(): Int = R.layout.fragment_sbp_dynamic_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view first reports a total of 0 for this tab, before any page arrives.
        setTotal.invoke(name, 0)
    }

    override fun resume() {
        super.resume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView.destroy()
        // The status layout is destroyed together with rootView.
        view!!.findViewById<MultipleStatusLayout>(R.id.statusLayout)?.apply {
            destroy()
        }
    }

    override fun loadData() {
        if (boolean) {
            boolean = false
            rootView.showContent()
            // setView is handed to the status layout rather than called here, so the layout
            // decides when the list views are built.
            view!!.findViewById<MultipleStatusLayout>(R.id.statusLayout).setInitView {
                setView()
            }
        }
        // Every call reloads from the first page, not only the first call.
        load(true)
    }

    private fun setView() {
        view!!.findViewById<RecyclerView>(R.id.rvData).let { rvData ->
            rvData.layoutManager = LinearLayoutManager(requireContext())
            view!!.findViewById<RecyclerView>(R.id.rvData).addItemDecoration(
                SpacesItemDecoration(
                    requireContext(), 1,R.color.translucent
                )
            )
            rvData.adapter = adapter
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).let { refreshLayout ->
            refreshLayout.sbpInit(requireContext(), { load(true) }) {
                load(false)
            }
        }
    }

    override fun initView() {
        // The status layout's load hook also restarts from the first page.
        view!!.findViewById<MultipleStatusLayout>(R.id.statusLayout).setLoadData {
            load(true)
        }
    }

    fun resetData() {
        // Delegates to the base class refresh.
        refreshData()
    }

    private fun load(isRefresh: Boolean){
        view!!.findViewById<MultipleStatusLayout>(R.id.statusLayout).loadList(isRefresh, adapter = adapter, loadData = object :
            ListDataLoad<NoticePageBean> {

            override suspend fun load(
                pageNum: Int,
                pageSize: Int
            ): Pair<Boolean, Resource<ListResponse<NoticePageBean>>> {
                // loadList supplies pageNum and pageSize, and the fetched pair is returned
                // unchanged.
                return sbpVm.noticePageAwait(this@SbpDynamicListFragment, pageNum, pageSize,noticeType).apply{
                    // For example, a total of 37 on the notices tab calls setTotal with that tab's
                    // name and 37; missing data reports 0.
                    setTotal.invoke(name, second?.data?.total?:0)
                }.also {
                    rootView.showContent()
                }
            }
        })
    }
}

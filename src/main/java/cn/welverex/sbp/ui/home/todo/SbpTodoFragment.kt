/*
 * A ticket list page that, depending on the tab name it is given, loads one of four ticket lists
 * into a paged recycler and reports each list's total to its host through a (tabName, count)
 * callback. initView wires the read toggle, search, filter clearing and retry, and loadData sets
 * up the recycler once and then calls load. load picks either the sent-list request with owner 100
 * or the staged request built from taskStage, applicationKey, status and readFlag. Filters set
 * through resetData or the public fields apply on the next reload, and showFilter then shows a
 * summary bar. A push notification while started reloads the list, and so does each resume unless
 * resetRefresh(false) was called just before.
 */
package cn.welverex.sbp.ui.home.todo

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.connector.push.ali.AliPushObserver
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.TicketAdapter
import cn.welverex.sbp.bean.home.ApplicationFilterBean
import cn.welverex.sbp.bean.home.StatusFilterBean
import cn.welverex.sbp.bean.home.TicketEntity
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.ticketListAwait
import cn.welverex.sbp.service.vm.ticketNewListAwait
import cn.welverex.sbp.ui.home.send.SendSearchAty
import cn.welverex.sbp.utils.ListDataLoad
import cn.welverex.sbp.utils.PushUtils
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.loadList
import cn.welverex.sbp.utils.sbpInit
import kotlinx.android.synthetic.main.sbp_fragment_to_do_new.*

class SbpTodoFragment(private var name: String = "", private val listener: (tabName: String, num: Int) -> Unit = { _, _ -> }) : LateInitFragment()
    , AliPushObserver {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page the system rebuilds gets its tab name back from the saved state; its count listener
        // is not kept.
        savedInstanceState?.getString("name")?.let { name = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("name", name)
    }

    /**
     * 已选中图片
     */
    private val checkDrawable: Drawable? by lazy { R.drawable.connector_svg_signed.toDrawable(requireContext(), R.color.c1) }

    /**
     * 未选中图片
     */
    private val unCheckDrawable: Drawable? by lazy { R.mipmap.lzm_icon_qj_fxk_mr.toDrawable(requireContext()) }




    var currentBean: ApplicationFilterBean? = null
    var status: StatusFilterBean? = null

    // Holds "" or "0" and is flipped only by checkTabClick; it is sent with the staged list
    // request and passed to the search page.
    private var readFlag = ""

    private val sbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
    private val adapter by lazy { TicketAdapter(requireContext()) }

    // Maps the tab name to the request stage and is computed from name on first use, after
    // onCreate has restored it; for example "抄送我" gives "cc", while the sent tab and unknown names
    // give null.
    private val taskStage by lazy {
        if (TO_DO_NAME == name) {
            "todo"
        } else if (TO_OVERSEE_NAME == name) {
            "handled"
        } else if (TO_COPY_NAME == name) {
            "cc"
        } else {
            null
        }
    }
    // Is "cc" on the copy tab and null on every other tab.
    private val notifyType by lazy {
        if (TO_COPY_NAME == name) "cc" else null
    }

    /**
     * 第一次加载数据
     */
    var boolean = true
    // resetRefresh(false) clears this so the next resume skips its reload; resume sets it back to
    // true, so only one resume is skipped.
    var refreshFlag = true

    companion object {

        //代办
        const val TO_DO_NAME = "待处理"

        //已办
        const val TO_OVERSEE_NAME = "已处理"

        //我发起的
        const val TO_SEND_NAME = "我发起"

        //抄送我的
        const val TO_COPY_NAME = "抄送我"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reports 0 straight away so the tab has a count before any data arrives; every tab but
        // to-do then fetches its real total, while the to-do total comes from load.
        listener("${name}", 0)
        if (TO_DO_NAME != name) {
            getTotalNum()
        }
    }

    /**
     * 防止onResume刷新
     */
    fun resetRefresh(resetRefresh: Boolean) {
        refreshFlag = resetRefresh
    }

    override fun getLayoutId(): Int {
        return R.layout.sbp_fragment_to_do_new
    }

    override fun initView() {

        // The read-filter bar is shown only on the copy tab.
        if (TO_COPY_NAME == name) {
            rlCopySelectView.visibility = View.VISIBLE
        } else {
            rlCopySelectView.visibility = View.GONE
        }

        LlCheckView.setOnClickListener {
            checkTabClick()
        }
        ivCheck.setOnClickListener {
            checkTabClick()
        }
        tvRead.setOnClickListener {
            // On success the list reloads and the tab's count is reset to 0.
            sbpVm.ticketReadNum("").observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        TipManager.statusSuccessToast(requireContext(), "全部标记为已读")
                        rootView.reLoadData(true, true)
                        listener("${name}", 0)
                    }
                }

            })

        }

        llSearch.setOnClickListener {
            // The sent tab has its own search page; the others pass their tab name and current
            // readFlag.
            if (TO_SEND_NAME == name) {
                SendSearchAty.lunch(requireActivity())
            } else {
                ToDoSearchAty.lunch(requireActivity(), name,readFlag)
            }
        }
        ivFilter.setOnClickListener {
            // Clears both filters; the reload runs showFilter through loadList's start hook, which
            // then hides the summary bar.
            currentBean = null
            status = null
            rootView.reLoadData(true, true)
        }

        statusLayout.setLoadData {
            load(true)
        }
    }

    private fun setView() {
        rvData.layoutManager = LinearLayoutManager(requireContext())
        rvData.addItemDecoration(SpacesItemDecoration(requireContext(), 10, R.color.translucent))
        rvData.adapter = adapter
        refreshLayout.sbpInit(requireContext(),{ load(true) }, { load(false) })
    }

    private fun checkTabClick(){

        // Toggles readFlag: "0" becomes "" with the unchecked icon, and anything else becomes "0"
        // with the checked icon, then the list reloads.
        var currentLogo = when(readFlag){
            "0" -> {
                readFlag = ""
                unCheckDrawable
            }
            else -> {
                readFlag = "0"
                checkDrawable
            }
        }
        ivCheck.setImageDrawable(currentLogo)
        rootView.reLoadData(true, true)
    }

    // The defaults keep the current values, so resetData(bean) changes only the application
    // filter; nothing is reloaded here.
    fun resetData(bean: ApplicationFilterBean? = currentBean, statusBean: StatusFilterBean? = status) {
        this.currentBean = bean
        this.status = statusBean
    }


    private val applicationKey: String?
        get() {
            return this.currentBean?.applicationKey
        }

    // Pull-to-refresh calls this with true and load-more with false, as set in setView; pages hold
    // 10 items, and showFilter runs through the start hook.
    private fun load(isRefresh: Boolean) {
        if (TO_SEND_NAME == name) {
            statusLayout.loadList(isRefresh, 10, adapter, start = { showFilter() },
                    loadData = object : ListDataLoad<TicketEntity> {
                        override suspend fun load(pageNum: Int, pageSize: Int): Pair<Boolean, Resource<ListResponse<TicketEntity>>> {
                            // The sent list passes owner 100 with no stage or notify type, and
                            // reports its total under TO_SEND_NAME.
                            return sbpVm.ticketListAwait(this@SbpTodoFragment, pageNum, pageSize,
                                    null, null, applicationKey,
                                    owner = 100,
                                    ticketStatus = status?.statusCode).apply {
                                listener(TO_SEND_NAME, this.second?.data?.total ?: 0)
                                this@SbpTodoFragment.rootView.showContent()
                            }
                        }
                    })
        } else {
            statusLayout.loadList(isRefresh, 10, adapter, start = { showFilter() },
                    loadData = object : ListDataLoad<TicketEntity> {
                        override suspend fun load(pageNum: Int, pageSize: Int): Pair<Boolean, Resource<ListResponse<TicketEntity>>> {
                            return sbpVm.ticketNewListAwait(this@SbpTodoFragment, pageNum, pageSize,
                                    taskStage = taskStage,
                                    applicationKey = applicationKey,
                                    ticketStatus = status?.statusCode,
                                    readFlag = readFlag).apply {
                                // On the copy tab a total is reported only while readFlag is "0",
                                // so the badge keeps the "0"-filtered count; with readFlag "" no
                                // count is sent. Other tabs always report.
                                if(taskStage == "cc" && readFlag == "0"){
                                    listener(name, this.second?.data?.total ?: 0)
                                }else if(taskStage != "cc" ){
                                    listener(name, this.second?.data?.total ?: 0)
                                }
                                this@SbpTodoFragment.rootView.showContent()
                            }
                        }
                    })
        }
    }

    override fun loadData() {
        // The flag makes setView run only on the first load; running it again would add a second
        // item decoration and double the spacing.
        if (boolean) {
            boolean = false
            rootView.showContent()
            statusLayout.setInitView {
                setView()
            }
        }
        load(true)
    }

    override fun onStart() {
        super.onStart()
        // The page listens for pushes only between onStart and onStop.
        PushUtils.addObserver(this)
    }

    override fun aliPushNotify(type: Int) {
        rootView.reLoadData(reloadData = true)
    }

    override fun onStop() {
        super.onStop()
        PushUtils.removeObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView.destroy()
        if (statusLayout != null) {
            statusLayout.destroy()
        }
    }


    override fun resume() {
        super.resume()
        if (refreshFlag) {
            rootView.reLoadData(reloadData = true)
            if (taskStage == "cc") {
                // The copy tab refreshes its badge from a one-item page with readFlag "0", which
                // matches the count rule in load.
                sbpVm.ticketNewList(1, 1, taskStage, "", "", readFlag = "0").observe(this, Observer {
                    if (it.state == ResourceState.Success) {
                        listener(name, it.data?.total ?: 0)
                    }
                })
            }
        }
        refreshFlag = true
    }

    internal fun showFilter() {
        // Acts only when both layouts show content; otherwise the bar is left as it is.
        if (rootView.contentViewShowed && statusLayout.contentViewShowed) {
            when {
                currentBean == null && status == null -> {
                    llFilter.visibility = View.GONE
                    viewPlaceholder.visibility = View.VISIBLE
                }
                else -> {
                    llFilter.visibility = View.VISIBLE
                    viewPlaceholder.visibility = View.GONE
                    val status = status?.let { "状态(${it.statusName})" } ?: ""
                    val applicationKey = currentBean?.let { "类型(${it.applicationName})" } ?: ""
                    // For example, a status named A and an application named B give
                    // "筛选：状态(A)、类型(B)"; with only one of the two set, no separator is added.
                    val connectString = if (status.isNotBlank() && applicationKey.isNotBlank()) "、" else ""
                    tvFilter.text = "筛选：${status}${connectString}${applicationKey}"
                }
            }
        }
    }

    // Each branch requests page 1 with size 1 only to read the total. The sent tab reports under
    // TO_SEND_NAME, the copy tab counts with readFlag "0", and the other tabs count without a read
    // filter.
    private fun getTotalNum() {
        if (TO_SEND_NAME == name) {
            sbpVm.ticketList(1, 1, taskStage, notifyType, applicationKey, keyword = "", owner = 100).observe(this, Observer {
                if (it.state == ResourceState.Success) {
                    listener(TO_SEND_NAME, it.data?.total ?: 0)
                }
            })
        } else if (taskStage == "cc") {
            sbpVm.ticketNewList(1, 1, taskStage, "", "", readFlag = "0").observe(this, Observer {
                if (it.state == ResourceState.Success) {
                    listener(name, it.data?.total ?: 0)
                }
            })

        } else {
            sbpVm.ticketNewList(1, 1, taskStage, "", "").observe(this, Observer {
                if (it.state == ResourceState.Success) {
                    listener(name, it.data?.total ?: 0)
                }
            })

        }
    }
}

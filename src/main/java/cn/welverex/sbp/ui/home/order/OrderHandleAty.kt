/*
 * Shows candidate handler users for a ticket or task and lets the user filter them by real name,
 * pick some and pass the picks on. On load it runs one of two view-model queries, chosen by the
 * entry type. It copies each result's count onto its user, hands the JSON user extra to
 * addContact, and gives the list to the adapter. Confirm either returns the checked users as JSON
 * to the caller or opens the opinion screen with them. Users picked in the user-books screen come
 * back through onActivityResult and are added to the same list.
 */
package cn.welverex.sbp.ui.home.order

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.home.order.addContact
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.gson
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.home.SbpUserBooksActivity
import cn.welverex.sbp.utils.initSbpBar
import cn.welverex.sbp.utils.initSbpLayout

import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.sbp_activity_order_handle.*

/**
 * 处理人/待选
 */
@Route(path = "/sbp/OrderHandleAty")
class OrderHandleAty : MultipleStatusBaseAty() {

    private val sbpVm: SbpVm by lazy {
        Config.createSbpVm(this)
    }

    // Falls back to an empty string when the extra is absent; lazy so the intent is read only
    // after the activity has one.
    private val ticketSn by lazy {
        intent?.getStringExtra(TICKET_SN_KEY) ?: ""
    }

    private val taskId by lazy {
        intent?.getStringExtra(TASK_ID_KEY) ?: ""
    }

    private val adapter by lazy {
        OrderHandleAdapter(this, "sbp_order")
    }

    // Full unfiltered list: loadData rebuilds it, onActivityResult extends it, and search only
    // filters a view of it.
    private val dataList = ArrayList<TicketHandlerUserEntity>()

    // Defaults to the patrol entry; only "sbp_order_user" changes which query loadData runs and
    // what confirm does.
    private val type by lazy {
        intent?.getStringExtra("sbp_order_type_key") ?: "sbp_patrol"
    }

    private val applicationId by lazy {
        intent?.getStringExtra(APPLICATION_ID) ?: ""
    }

    companion object {
        private const val APPLICATION_ID = "applicationId"
        private const val TICKET_SN_KEY = "ticketSn_key"
        private const val TASK_ID_KEY = "task_id_key"
        private const val OPINION_KEY = "opinion_key"
        private const val USER_LIST_KEY = "user_list_key"
        private const val USER_REQUEST_CODE = 1

        /**
         * @param type 入口的类型： 巡检:sbp_patrol, 工单: sbp_order, 派单：sbp_order_user
         */
        fun lunch(
                activity: Activity, ticketSn: String, taskId: String, list: List<TicketHandlerUserEntity>? = null,
                opinion: String = "", type: String = "sbp_patrol", applicationId: String = "", code: Int
        ) {
            // code is used as the request code of the navigation, so the caller receives this
            // screen's result in its own onActivityResult.
            ARouterUtil.getARouter().build("/sbp/OrderHandleAty").apply {
                withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                withString(TICKET_SN_KEY, ticketSn)
                withString(TASK_ID_KEY, taskId)
                withString(OPINION_KEY, opinion)
                withString(APPLICATION_ID, applicationId)
                withString("sbp_order_type_key", type)
                // A null or empty list leaves the extra unset, so addContact later receives null
                // for it.
                list?.let {
                    if (it.isNotEmpty())
                        withString(USER_LIST_KEY, gson.toJson(it))
                }
            }.navigation(activity, code)
        }
    }

    // A var, unlike the lazy extras, so onNewIntent can replace it with the opinion carried by a
    // newer intent.
    private var opinion = ""

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        opinion = intent?.getStringExtra(OPINION_KEY) ?: ""
    }

    override fun loadData() {
        if (type == "sbp_order_user") {
            sbpVm.orderUserList(applicationId, "3").observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        val list = it.data
                        // Null data counts as an error, while an empty list shows the empty state.
                        if (list == null) rootView.showError()
                        else if (list.isEmpty()) rootView.showEmpty()
                        else {
                            rootView.showContent()
                            dataList.clear()
                            // Each result carries a user and a count; the count is written onto
                            // the user object itself, e.g. an entry with count 2 yields its user
                            // with count = 2.
                            dataList.addAll(list.map {
                                it.user.apply { count = it.count }
                            })
                            // Reads the user list extra on every successful load, after dataList
                            // was cleared and refilled.
                            dataList.addContact(intent?.getStringExtra(USER_LIST_KEY))
                            adapter.refreshData(dataList)
                        }
                    }
                    // A failed request still shows the content view rather than an error view.
                    ResourceState.Failure -> rootView.showContent()
                }
            })
        } else
            sbpVm.ticketUserList(ticketSn, taskId).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        val list = it.data
                        if (list == null) rootView.showError()
                        else if (list.isEmpty()) rootView.showEmpty()
                        else {
                            rootView.showContent()
                            dataList.clear()
                            dataList.addAll(list.map {
                                it.user.apply { count = it.count }
                            })
                            dataList.addContact(intent?.getStringExtra(USER_LIST_KEY))
                            adapter.refreshData(dataList)
                        }
                    }
                    ResourceState.Failure -> rootView.showContent()
                }
            })
    }

    override fun initView() {
        initSbpBar(titleBar, R.string.selective_handler)
        opinion = intent?.getStringExtra(OPINION_KEY) ?: ""

        ivSearch.inputListener = {
            search(it)
        }

        viewConfirm.setConfirmListener {
            // The dispatch entry returns the checked users as JSON under handle_user_list_key and
            // finishes; other entries forward them with the current opinion to HandleOpinionAty.
            if (type == "sbp_order_user") {
                var intent = Intent()
                intent.putExtra("handle_user_list_key", gson.toJson(adapter.checkItem()))
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                HandleOpinionAty.lunch(this, ticketSn, taskId, adapter.checkItem(), opinion)
            }
        }

        rlAddUser.setOnClickListener {
            // Request code 1 equals USER_REQUEST_CODE, so the picked users are handled in
            // onActivityResult.
            SbpUserBooksActivity.lunch(this, adapter.checkItem().toMutableList(), "", "", "order", 1)
        }

        // Retry on the status layout reruns the local filter with the current search text; it does
        // not refetch.
        statusLayout.setLoadData { search(ivSearch.inputText) }

        statusLayout.setInitView {
            rvData.layoutManager = LinearLayoutManager(this)
            rvData.adapter = adapter
        }

        statusLayout.showContent()

        viewConfirm.bindAdapter(adapter)

    }

    private fun search(input: String) {
        // Blank input shows the whole list; otherwise a case-insensitive substring match on
        // realname, where a null realname never matches, e.g. "li" matches "Li Wei".
        val searchList = if (input.isBlank()) dataList else
            dataList.filter { it.realname?.contains(input, true) ?: false }

        adapter.refreshData(searchList)
        if (searchList.isEmpty()) {
            statusLayout.showEmpty(true)
        } else statusLayout.showContent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 1 is handled; afterwards the adapter shows the full
        // dataList, even if a search filter was active.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    USER_REQUEST_CODE -> {
                        val str = data?.getStringExtra("handle_user_list_key")
                        dataList.addContact(str)
                        adapter.refreshData(dataList)
                    }
                }
            }
            else -> {

            }
        }
    }

    override fun getLayoutRes() = R.layout.sbp_activity_order_handle
}

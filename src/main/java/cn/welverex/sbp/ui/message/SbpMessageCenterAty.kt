/*
 * Shows one row per notice kind (orders, watches, checks) read from PushUtils. Each row is built
 * from the first message of its list and is flagged when any message in that list is unread.
 * loadData reads the three lists off the main thread and hands the rows to MessageCenterAdapter on
 * the main thread, and loadJob keeps only the latest load alive. The screen listens for pushes
 * between onStart and onStop and reloads on each one; on every onResume it asks rootView to
 * reload.
 */
package cn.welverex.sbp.ui.message

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.push.ali.AliPushObserver
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.message.MessageCenterShowBean
import cn.welverex.sbp.bean.message.covertShowBean
import cn.welverex.sbp.utils.PushUtils
import cn.welverex.sbp.utils.initSbpBar

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 我的消息：工单、巡更、巡检三类通知，每类显示最新一条，点击进入该类消息列表
 */
@Route(path = "/sbp/SbpMessageCenterAty")
class SbpMessageCenterAty : MultipleStatusBaseAty(), AliPushObserver {

    /**
     * The running load, if any; loadData and onStop cancel it so that at most one load is alive.
     */
    private var loadJob: Job? = null

    private val adapter: MessageCenterAdapter by lazy { MessageCenterAdapter(this) }

    override fun getLayoutRes(): Int = R.layout.sbp_activity_message_center

    override fun initView() {
        initSbpBar(findViewById<QMUITopBarLayout>(R.id.titleBar), R.string.sbp_message_center, useMultipleStatusLayout = true)
        findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvData).adapter = adapter
    }

    override fun loadData() {
        loadJob?.cancel()
        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so the three
        // PushUtils reads stay off the main thread.
        loadJob = GlobalScope.launch {
            val orders = PushUtils.orderMessages()
            val watches = PushUtils.watchMessage()
            val checks = PushUtils.checkMessage()
            // A kind with no messages passes null from firstOrNull to covertShowBean and false as
            // its unread flag, because any on an empty list is false. The rows always come in the
            // order orders, watches, checks.
            val list = mutableListOf(
                orders.firstOrNull().covertShowBean(MessageCenterShowBean.ORDER_NAME, orders.any { !it.read }, R.mipmap.lzm_wg_home_gongdanchaxun),
                watches.firstOrNull().covertShowBean(MessageCenterShowBean.WATCH_NAME, watches.any { !it.read }, R.mipmap.lzm_wg_home_xungeng),
                checks.firstOrNull().covertShowBean(MessageCenterShowBean.CHECK_NAME, checks.any { !it.read }, R.mipmap.lzm_wg_home_xunjian)
            )
            // This is launched as a child of loadJob, so cancelling that job in onStop or in a
            // newer loadData also drops a UI update that has not yet run.
            launch(Dispatchers.Main.immediate) {
                rootView.showContent()
                adapter.refreshData(list)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        rootView.reLoadData()
    }

    override fun onStart() {
        super.onStart()
        PushUtils.addObserver(this)
    }

    override fun onStop() {
        super.onStop()
        // Stops a load in flight and the push callbacks together, so nothing refreshes the list
        // once the screen is stopped.
        loadJob?.cancel()
        PushUtils.removeObserver(this)
    }

    override fun aliPushNotify(type: Int) {
        loadData()
    }

    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/SbpMessageCenterAty")
        }
    }
}

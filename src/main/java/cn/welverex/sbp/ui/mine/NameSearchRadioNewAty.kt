/*
 * Lets the user search contacts by name and pick one to hand a task over to. The companion's lunch
 * routes here with two extras, which the lazy ticketSn and taskId read back. setup wires the
 * search input and status layout to loadData, which observes SearchVm results and fills
 * NameSearchRadioAdapter. Tapping a row runs check, which may ask for confirmation, then setEntity
 * opens ReAssignConfirmAty and closes this screen. The activity is registered on EventBus from
 * setup until onDestroy, so a "sbp_order_user" event can close it.
 */
package cn.welverex.sbp.ui.mine

import android.app.Activity
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.showTipDialog
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.NameSearchRadioAdapter
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.mine.Ungroup
import cn.welverex.sbp.service.vm.SearchVm
import cn.welverex.sbp.ui.home.order.ReAssignConfirmAty
import cn.welverex.sbp.utils.clearEditTextFocus
import cn.welverex.sbp.utils.initSearchView
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_name_search_radio_new_aty.*
import kotlinx.android.synthetic.main.sbp_layout_recycler_view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 搜索联系人
 */
@Route(path = "/sbp/NameSearchRadioNewAty")
class NameSearchRadioNewAty : BaseActivity() {
    companion object {
        fun lunch(context: Activity,ticketSn: String, taskId: String){
            val postcard = ARouterUtil.getARouter().build("/sbp/NameSearchRadioNewAty")
            postcard.withString("ticket_sn_key", ticketSn)
            postcard.withString("task_id_key", taskId)
            postcard.navigation(context)
        }
    }

    /**
     * Scoped to this activity, so each search reuses the same SearchVm instance.
     */
    private val searchMv by lazy { ViewModelProviders.of(this)[SearchVm::class.java] }

    private val adapter by lazy { NameSearchRadioAdapter(this) }

    /**
     * A missing extra becomes "" rather than null, so setEntity always passes non-null strings on.
     */
    private val ticketSn: String by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }//工单编号
    private val taskId: String by lazy { intent?.getStringExtra("task_id_key") ?: "" }//任务id

    /**
     * Holds the running selection coroutine, so a new tap cancels a pending one and at most one
     * confirm flow is active.
     */
    private var checkJob: Job? = null


    override fun setup() {
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.translucent))
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        setContentView(R.layout.activity_name_search_radio_new_aty)
        llTitleRadio.addStatusBarTopPadding()

        tvCancelRadio.setOnClickListener {
            onBackPressed()
        }
        viewInputRadio.search = { loadData() }


        statusLayoutRadio.initSearchView(this, R.layout.sbp_layout_recycler_view, { initView() }) { loadData() }
        // Paired with the unregister in onDestroy; without it, clearCart would never receive
        // events.
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        rvData.layoutManager = LinearLayoutManager(this)
        rvData.adapter = adapter

        //单选
        adapter.checkListener = { pos, it ->
            check(pos,it)
        }
    }

    private fun loadData() {
        val key = getKeyWord()
        // A blank key, including one of only spaces, shows a toast and sends no request.
        if (key.isBlank()) {
            toast("请输入搜索的姓名")
            return
        }
        // Each search adds a new observer; states other than Success and Failure fall into the
        // empty else branch and leave the layout unchanged.
        searchMv.searchTile(key).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // Null data and an empty contact list both show the empty view; the else
                    // branch's !! holds because isNullOrEmpty was false.
                    if (it.data?.contacts.isNullOrEmpty()) statusLayoutRadio.showEmpty(true)
                    else {
                        statusLayoutRadio.showContent()
                        adapter.refreshData(it.data!!.contacts, it.data!!.avatar)
                    }
                }
                ResourceState.Failure -> {
                    statusLayoutRadio.showError()
                }
                else -> {
                }
            }
        })
    }

    private fun getKeyWord(): String {
        return viewInputRadio.inputText
    }

    private fun check(pos: Int, it: Ungroup) {
        checkJob?.cancel()
        // Main.immediate starts at once when already on the main thread, and the dialog's Boolean
        // result is awaited inside this coroutine.
        checkJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            val text = "“${it.realname}”当前还有${it.taskNum}条工单任务待办，是否继续选择？"
            // With taskNum 0 or below the contact is taken directly; with taskNum 3 the dialog
            // asks first, and declining leaves the screen open with nothing chosen.
            if(it.taskNum<=0){
                //未打开二次弹框
                setEntity(it)
            }else{
                if(this@NameSearchRadioNewAty.showTipDialog("提示",text)){
                    //选中了仍然选择
                    setEntity(it)
                }
            }
        }

    }

    private fun setEntity(it: Ungroup) {
        // Only the Ungroup fields shown are copied; every other argument is an empty string or 0,
        // and the final flag is true.
        val entity = TicketHandlerUserEntity(
            "",
            0,
            it.avatar,
            0,
            "",
            it.departmentName,
            0,
            0,
            0,
            0,
            "",
            it.phone,
            "",
            0,
            it.position,
            it.realname,
            it.userId,
            "",
            it.departmentId,
            it.taskNum,
            true
        )
        ReAssignConfirmAty.lunch(this@NameSearchRadioNewAty, ticketSn, taskId, entity)
        // Finishing after the launch means going back from the confirm screen skips this search
        // screen.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any String posted on EventBus arrives here on the main thread, but only "sbp_order_user"
     * finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearCart(evt: String) {
        when (evt) {
            "sbp_order_user" -> finish()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On ACTION_DOWN the current focus is passed to clearEditTextFocus before normal dispatch
        // continues.
        if (ev.action == MotionEvent.ACTION_DOWN) clearEditTextFocus(ev, currentFocus)
        return super.dispatchTouchEvent(ev)
    }

}

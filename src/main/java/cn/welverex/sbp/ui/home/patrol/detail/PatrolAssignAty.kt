/*
 * Lets the user pick handlers for a patrol or inspection task and submit the dispatch. The task id
 * and type arrive as intent extras set by lunch. The picked users come back from a picker screen
 * through onActivityResult, are stored in userList and shown in viewChoose, and the submit button
 * is enabled only while that list is non-empty. submit runs fetch, which chooses the dispatch call
 * by type. On success, a tip dialog is shown and the matching detail screen opens once it is
 * dismissed.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.home.order.replaceContact
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.safe2Int
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.dispatchTaskAwait
import cn.welverex.sbp.service.vm.inspectDispatchTaskAwait
import cn.welverex.sbp.ui.home.inspect.detail.InspectDetailAty
import cn.welverex.sbp.utils.initSbpBar
import cn.welverex.sbp.utils.result

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.sbp_activity_patrol_assign.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 派单分配人员界面
 */
@Route(path = "/sbp/PatrolAssignAty")
class PatrolAssignAty : BaseActivity() {

    private val sbpVm: SbpVm by lazy {
        Config.createSbpVm(this)
    }

    private val loadDialog: LoadingDialog by lazy {
        LoadingDialog(this, "提交数据中，请稍后").apply {
            setCancel(false)
        }
    }

    private var submitJob: Job? = null

    /**
     * Filled only from the picker result and sent unchanged with every submission.
     */
    private val userList = mutableListOf<TicketHandlerUserEntity>()//巡检人或者巡检执行人

    /**
     * Falls back to an empty string when the extra is missing; fetch converts it with safe2Int
     * before sending.
     */
    private val taskId by lazy {
        intent?.getStringExtra("task_id_key") ?: ""
    }

    /**
     * Only "sbp_inspect" selects the inspection title, dispatch call and detail screen. The picker
     * choice instead compares against "sbp_patrol", so any other value opens
     * PatrolAssignUserCheckAty.
     */
    private val type by lazy {
        intent?.getStringExtra("sbp_order_type_key") ?: "sbp_patrol"
    }

    private val inputText: String
        get() = viewEdit.getInputText()

    override fun setup() {
        setContentView(R.layout.sbp_activity_patrol_assign)

        initSbpBar(titleBar, R.string.sbp_send_a_single) {

        }
        setChooseTitle()

        // Stays disabled until setUser finds at least one chosen user.
        btnBottom.setBtnEnable(false)
        btnBottom.clickListener = View.OnClickListener {
            submit()
        }
        viewChoose.setOnClickListener {
            if (type == "sbp_patrol") {
                PatrolAssignUserAty.lunch(this, REQ_HANDLE_USER, taskId, userList,type)
            } else {
                //点击选择巡检执行人
                PatrolAssignUserCheckAty.lunch(this, REQ_HANDLE_USER, taskId, userList,type)
            }

        }
        // userList is still empty here, so this clears the shown value and keeps the button
        // disabled.
        setUser()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The submission runs in GlobalScope, which is not tied to this screen, so it is cancelled
        // here when the screen is destroyed.
        submitJob?.cancel()
    }

    private fun setUser() {
        // Users whose realname is null are left out of the shown text but stay in userList.
        viewChoose.setValue(userList.mapNotNull {
            it.realname
        }
        )
        btnBottom.setBtnEnable(userList.isNotEmpty())
    }

    private fun submit() {
        // A repeated tap cancels the earlier submission, so at most one is in flight.
        submitJob?.cancel()
        submitJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            loadDialog.show()
            val result = fetch()
            loadDialog.close()
            // success runs only when the first flag is true and the map passes result(); otherwise
            // the dialog just closes with no further feedback.
            if (result.first && result.second.result()) {
                success(result.second)
            }
        }
    }

    private fun setChooseTitle() {
        if (type != "sbp_inspect") {
            viewChoose.setTitle("选择巡更人")
        } else {
            viewChoose.setTitle("选择巡检人")
        }
    }

    /**
     * Both branches send the same task id, user list and edit text; only the dispatch call
     * differs.
     */
    private suspend fun fetch(): Pair<Boolean, Map<String, Boolean>?> {
        return withContext(Dispatchers.Main.immediate) {
            val taskIdInt = taskId.safe2Int()
            if (type != "sbp_inspect") {
                sbpVm.dispatchTaskAwait(this@PatrolAssignAty, taskIdInt, userList, inputText)
            } else {
                sbpVm.inspectDispatchTaskAwait(this@PatrolAssignAty, taskIdInt, userList, inputText)
            }
        }
    }

    private fun success(map: Map<String, Boolean>?) {
        // submit has already closed the dialog, so this second close has nothing left to hide.
        loadDialog.close()

        if (type != "sbp_inspect") {
            if (!map.result()) {
                toast("数据出错，请稍后重试")
                return
            }

            // The tip dismisses itself; on dismissal the detail screen opens with an empty string
            // and true, unless this screen is already finishing.
            TipManager.showQMUIDialog(this, "派单成功", type = QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800).setOnDismissListener {
                if (isFinishing) return@setOnDismissListener
                this@PatrolAssignAty.apply {
                    PatrolDetailAty.lunch(this, "", true)
                }
            }
        } else {
            if (!map.result()) {
                toast("数据出错，请稍后重试")
                return
            }

            TipManager.showQMUIDialog(this, "派单成功", type = QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800).setOnDismissListener {
                if (isFinishing) return@setOnDismissListener
                this@PatrolAssignAty.apply {
                    InspectDetailAty.lunch(this, "", true)
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the current selection unchanged.
        if (Activity.RESULT_OK != resultCode) return

        when (requestCode) {
            REQ_HANDLE_USER -> {
                userList.apply {
                    // The extra may be null, and replaceContact receives it as is.
                    replaceContact(data?.getStringExtra("handle_user_list_key"))
                }
                setUser()
            }
            else -> {
            }
        }
    }


    companion object {
        private const val REQ_HANDLE_USER = 0X01


        /**
         * The type defaults to patrol, so callers must pass "sbp_inspect" to get the inspection
         * flow.
         */
        fun lunch(context: Context, taskId: String, type: String = "sbp_patrol") {
            ARouterUtil.getARouter().build("/sbp/PatrolAssignAty").apply {
                withString("task_id_key", taskId)
                withString("sbp_order_type_key", type)
            }.navigation(context)
        }

    }
}

/*
 * Displays a pushed verification message (a PushMessage extra under MESSAGE_KEY) and lets the user
 * confirm or refuse it. On open, a verifyStatus of 0 triggers a server check through UserVm.check,
 * whose "type" decides whether the buttons appear; 111 and 222 show the final state directly. A
 * click stores CONFIRM or REFUSE in the status field and submits it through UserVm.auth. On
 * success, the message's verifyStatus becomes 111 or 222 and is written back through
 * PushServiceHelper.putMsg, so a later open of the same message shows the result. loadingDialog is
 * shown before each request and closed in both result handlers.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.initTitleBar
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.UserVm

import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.user_activity_user_auth.*

@Route(path = "/user/UserAuthActivity")
class UserAuthActivity : BaseActivity(), View.OnClickListener {

    companion object {
        private const val MESSAGE_KEY = "message"

        fun lunch(context: Context, message: PushMessage) {
            ARouterUtil.getARouter().build("/user/UserAuthActivity")
                    .withSerializable(MESSAGE_KEY, message)
                    .navigation(context)
        }
        //用户选择的验证状态状态
        private const val CONFIRM = 1 //确认验证
        private const val REFUSE = 2 //拒绝验证
    }

    // Assigned in setup, before any click or request can use it.
    private lateinit var userVm: UserVm
    private var message: PushMessage? = null
    private var loadingDialog: LoadingDialog? = null

    //验证状态
    private var status = 0 //默认是0（待确认：打开页面时的状态）

    override fun setup() {
        setContentView(R.layout.user_activity_user_auth)
        initTitleBar(titleBar, R.string.title_activity_verify_employee)
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        loadingDialog = LoadingDialog(this, ResUtil.str(R.string.data_loading))
        tvConfirm.setOnClickListener(this)
        tvRefuse.setOnClickListener(this)

        message = (intent?.getSerializableExtra(MESSAGE_KEY) as? PushMessage)
        message?.let {
            tvContent.text = it.content

            // Any verifyStatus other than 0, 111 or 222 leaves the layout at its defaults.
            when (it.verifyStatus) {
                0 -> { //待确定(在消息列表点击进更无验证按钮，到达中转页面时检查状态)
                    loadingDialog?.show()
                    checkAccessable(it.userId, it.companyId)
                }
                111 -> { //已确认
                    llBtnArea.visibility = View.GONE
                    tvStatus.visibility = View.VISIBLE
                    tvStatus.setText(R.string.already_confirm)
                }
                222 -> { //已拒绝
                    llBtnArea.visibility = View.GONE
                    tvStatus.visibility = View.VISIBLE
                    tvStatus.setText(R.string.already_refuse)
                }
            }
        }
    }

    //到达中转页面时检查状态（是否变更状态、显示button还是textview）
    private fun checkAccessable(userId: Int, companyId: Int) {
        // The observer is tied to this activity's lifecycle; states other than Success and Failure
        // are ignored, so the loading dialog stays open until one of them arrives.
        userVm.check(userId, companyId).observe(this, object : Observer<Resource<Map<String, Any>>> {
            override fun onChanged(t: Resource<Map<String, Any>>) {
                t.apply {
                    when (t.state) {
                        // The cast requires "type" to arrive as a Double; for example, 1.0 becomes
                        // 1, which shows the buttons. A missing or non-Double value throws here.
                        ResourceState.Success -> onCheckResult(true, (data!!.get("type") as Double).toInt(), "")
                        ResourceState.Failure -> onCheckResult(false, -1, t.message)
                    }
                }
            }
        })
    }

    //状态检查结果（显示button还是textview）
    private fun onCheckResult(isSuccess: Boolean, status: Int, msg: String?) {
        loadingDialog?.close()
        if (isSuccess) {
            // A type other than 1 or 2 leaves both views unchanged.
            when (status) {
                1 -> { //可以正常验证
                    llBtnArea.visibility = View.VISIBLE
                    tvStatus.visibility = View.GONE
                }
                2 -> { //不能验证
                    llBtnArea.visibility = View.GONE
                    tvStatus.visibility = View.VISIBLE
                    tvStatus.setText(R.string.can_not_confirm)
                }
            }
        } else {
            // Any failed check hides the buttons, so the user cannot submit without a successful
            // check.
            llBtnArea.visibility = View.GONE
            tvStatus.visibility = View.VISIBLE
            tvStatus.setText(R.string.unknown_status)
        }
    }

    //提交确认或拒绝
    private fun auth(userId: Int, companyId: Int, status: Int) {
        userVm.auth(userId, companyId, status).observe(this, object : Observer<Resource<Map<String, Any>>> {
            override fun onChanged(t: Resource<Map<String, Any>>) {
                t.apply {
                    when (t.state) {
                        ResourceState.Success -> onAuthComplete(true, "")
                        ResourceState.Failure -> onAuthComplete(false, t.message)
                    }
                }
            }
        })
    }

    //验证完毕
    private fun onAuthComplete(isSuccess: Boolean, msg: String?) {
        // On failure, only the dialog is closed; the buttons stay visible, so the user can submit
        // again.
        loadingDialog?.close()
        if (isSuccess) {
            TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title), ResUtil.str(R.string.confirm_success))
            tvConfirm.visibility = View.GONE
            tvRefuse.visibility = View.GONE

            // This reads the class-level status set by onClick, not a parameter. For example,
            // after tapping refuse, status is 2, so 222 is stored.
            message?.verifyStatus = if (status == CONFIRM) 111 else 222
            // Persisting the updated message makes its next open take the 111 or 222 branch
            // instead of rechecking.
            PushServiceHelper.putMsg(message)

            tvStatus.visibility = View.VISIBLE
            if (status == CONFIRM)
                tvStatus.setText(R.string.already_confirm)
            else
                tvStatus.setText(R.string.already_refuse)
        }
    }


    /*--------------------Listener---------------------*/
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvConfirm -> { //验证
                // The choice is kept in the field because onAuthComplete reads it after the
                // response arrives; a second tap before then overwrites it.
                status = CONFIRM
            }
            R.id.tvRefuse -> { //拒绝
                status = REFUSE
            }
        }
        // With no message, the tap only changes status and sends nothing.
        message?.let {
            loadingDialog?.show()
            auth(it.userId, it.companyId, status)
        }
    }

}

/*
 * Lets the user hand a patrol or inspection task to another person, with an optional note. Tapping
 * the picker opens ReAssignAty for a result. onActivityResult stores the chosen user, and
 * setStatus refreshes the picker and enables the bottom button. Pressing that button runs a
 * coroutine that shows a loading dialog and calls the transfer for the current type. On success it
 * shows a tip and opens the matching detail screen. The type extra picks the branch in both fetch
 * and success: exactly "sbp_inspect" means inspection, and any other value means patrol.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.safe2Int
import cn.welverex.sbp.service.vm.inspectTransferTaskAwait
import cn.welverex.sbp.service.vm.patrolTransferTaskAwait
import cn.welverex.sbp.ui.home.order.ReAssignAty
import cn.welverex.sbp.ui.home.inspect.detail.InspectDetailAty
import cn.welverex.sbp.ui.widget.EditWithQuickView
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.ui.widget.SbpChoosePersonView
import cn.welverex.sbp.utils.result

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 巡检重新指派
 */
@Route(path = "/sbp/PatrolReAssignConfirmAty")
class PatrolReAssignConfirmAty : BaseActivity() {

    /**
     * Lazy, so the view model is built on first use, after the activity exists.
     */
    private val sbpVm by lazy { Config.createSbpVm(this) }
    /**
     * Holds the running submission so that a new submit or onDestroy can cancel it.
     */
    private var submitJob: Job? = null

    /**
     * Shared by submit and success, which both close it.
     */
    private val loadDialog by lazy {
        LoadingDialog(this, "提交数据中，请稍等")
    }

    /**
     * 工单号
     */
    private val ticketSn: String by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }

    /**
     * 巡检id
     */
    private val taskId: String by lazy { intent?.getStringExtra("task_id_key") ?: "" }

    /**
     * 指派人
     */
    private var user: TicketHandlerUserEntity? = null

    /**
     * A missing extra falls back to "sbp_patrol". Only the exact value "sbp_inspect" selects the
     * inspection calls and the inspection detail screen.
     */
    private val type by lazy { intent?.getStringExtra("sbp_order_type_key") ?: "sbp_patrol" }

    override fun setup() {
        // The layout must be set before any findViewById below.
        setContentView(R.layout.sbp_activity_patrol_re_assign_confirm)
        initTopBar()
        findViewById<SbpChoosePersonView>(R.id.viewChoose).setOnClickListener {
            // The request code ties the picker's reply to the USER_REQUEST_CODE branch of
            // onActivityResult.
            ReAssignAty.lunch(this, ticketSn, taskId, false, type, USER_REQUEST_CODE)
        }
        findViewById<SbpBottomButton>(R.id.btnBottom).clickListener = View.OnClickListener {
            submit()
        }
        // Runs while user is still null, so the button starts disabled and the picker starts
        // empty.
        setStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending submission from closing dialogs or opening screens after the activity is
        // gone.
        submitJob?.cancel()
    }

    /**
     * Builds the top bar in code: a bold centred title, a 40dp back button that finishes the
     * screen, and a right text view that stays hidden.
     */
    private fun initTopBar() {
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.sbp_transfer)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen, for example 540 px on a 1080 px wide screen, and
        // longer text ends in an ellipsis.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener {
            finish()
        }
        val padding = dp2px(10)
        backButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // 右侧文字按钮默认隐藏
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        rightView.text = ""
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        titleBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure while colouring the bar or status bar is only printed, and the setup of the
        // rest of the bar still runs.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, titleBar)
    }

    /**
     * The button is enabled only once a user is chosen. The picker shows that user's realname, or
     * an empty string if realname is null, and an empty list when no user is chosen.
     */
    private fun setStatus() {
        findViewById<SbpBottomButton>(R.id.btnBottom).setBtnEnable(user != null)
        findViewById<SbpChoosePersonView>(R.id.viewChoose).setValue(if (user != null) listOf(user?.realname
                ?: "") else emptyList(), false)
    }

    private fun submit() {
        // Returns without doing anything if no person has been picked. The local copy keeps this
        // submission tied to the user chosen at the moment of the tap.
        val user = this.user ?: return
        // A second tap cancels the earlier job, so only the latest request's result is handled.
        submitJob?.cancel()
        // Main.immediate starts on the main thread without a re-dispatch, so the dialog appears at
        // once.
        submitJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            loadDialog.show()
            val (ok, data) = fetch(user)
            loadDialog.close()
            // success is reached only when the call succeeded and the returned map passes
            // result().
            if (ok && data.result()) success(data)
        }
    }

    /**
     * Reads the note from viewEdit when called and converts taskId with safe2Int. It returns the
     * pair produced by the transfer call that matches type.
     */
    private suspend fun fetch(user: TicketHandlerUserEntity): Pair<Boolean, Map<String, Boolean>?> =
            withContext(Dispatchers.Main.immediate) {
                if (type != "sbp_inspect") {
                    sbpVm.patrolTransferTaskAwait(this@PatrolReAssignConfirmAty, taskId.safe2Int(), findViewById<EditWithQuickView>(R.id.viewEdit).getInputText(), user)
                } else {
                    sbpVm.inspectTransferTaskAwait(this@PatrolReAssignConfirmAty, taskId.safe2Int(), findViewById<EditWithQuickView>(R.id.viewEdit).getInputText(), user)
                }
            }

    /**
     * Closes the dialog again. On a good result it shows a success tip for 800 ms, and when the
     * tip is dismissed it opens the detail screen for the type with an empty id and true.
     * Otherwise it shows an error toast.
     */
    private fun success(data: Map<String, Boolean>?) {
        loadDialog.close()
        if (type != "sbp_inspect") {
            if (!data.result()) {
                toast("数据出错，请稍后重试")
            } else {
                TipManager.showQMUIDialog(this, "转交成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L).let {
                    it.setOnDismissListener {
                        // Skips opening the detail screen if the user has already left this one.
                        if (this.isFinishing) return@setOnDismissListener
                        PatrolDetailAty.lunch(this, "", true)
                    }
                }
            }
        } else {
            if (!data.result()) {
                toast("数据出错，请稍后重试")
            } else {
                TipManager.showQMUIDialog(this, "转交成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L).let {
                    it.setOnDismissListener {
                        if (this.isFinishing) return@setOnDismissListener
                        InspectDetailAty.lunch(this, "", true)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, for example one left with back, keeps the previously chosen user.
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            USER_REQUEST_CODE -> {
                // A missing extra or one of another type gives null, which disables the button
                // again.
                this.user = data?.getSerializableExtra("handle_user_key") as? TicketHandlerUserEntity
                setStatus()
            }
            else -> {
            }
        }
    }

    companion object {
        private const val USER_REQUEST_CODE = 1

        /**
         * Starts this screen through its route with the three extras that the lazy fields read.
         * type defaults to patrol.
         */
        fun lunch(context: Context, ticketSn: String, taskId: String, type: String = "sbp_patrol") {
            ARouterUtil.getARouter().build("/sbp/PatrolReAssignConfirmAty")
                    .withString("ticket_sn_key", ticketSn)
                    .withString("task_id_key", taskId)
                    .withString("sbp_order_type_key", type)
                    .navigation(context)
        }
    }
}

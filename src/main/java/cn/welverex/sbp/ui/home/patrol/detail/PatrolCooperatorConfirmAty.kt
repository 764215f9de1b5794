/*
 * Lets the user pick collaborators for a patrol task, or for an inspection task when orderType is
 * "sbp_inspect", and submit them. The page starts through lunch with a ticket serial, a task id
 * and a type. Tapping the choose-person view opens CooperatorHandleAty for a result, and
 * onActivityResult passes the returned intent to resetSelected, which rebuilds selectedList and
 * refreshes the view and the submit button. The bottom button calls submit, which runs fetch in a
 * coroutine kept in submitJob while a loading dialog shows, then hands the returned map to
 * success, whose tip opens the matching detail page once dismissed.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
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
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.home.order.replaceContact
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.safe2Int
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.inspectAddCollaboratorAwait
import cn.welverex.sbp.service.vm.patrolAddCollaboratorAwait
import cn.welverex.sbp.ui.home.inspect.detail.InspectDetailAty
import cn.welverex.sbp.ui.home.order.CooperatorHandleAty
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
 *  添加协助人提交页面：
 *
 *
 *  兼容巡检
 */
@Route(path = "/sbp/PatrolCooperatorConfirmAty")
class PatrolCooperatorConfirmAty : BaseActivity() {

    private val sbpVm: SbpVm by lazy { Config.createSbpVm(this) }

    private val loadDialog: LoadingDialog by lazy {
        LoadingDialog(this, "提交数据中，请稍后").apply {
            this.setCancel(false)
        }
    }

    /**
     * Missing extras fall back to an empty string; ticketSn is only forwarded to
     * CooperatorHandleAty.
     */
    private val ticketSn: String by lazy {
        intent?.getStringExtra("ticket_sn_key") ?: ""
    }

    private val taskId: String by lazy {
        intent?.getStringExtra("task_id_key") ?: ""
    }

    /**
     * Only the exact value "sbp_inspect" switches fetch and success to the inspection calls; any
     * other value, including this default, takes the patrol path.
     */
    private val orderType: String by lazy {
        intent?.getStringExtra("sbp_order_type_key") ?: "sbp_patrol"
    }

    /**
     * Passed to the picker and submitted as-is by fetch.
     */
    private val selectedList = mutableListOf<TicketHandlerUserEntity>()

    override fun setup() {
        setContentView(R.layout.sbp_activity_cooperator_confirm)
        initTopBar()

        // Opens the picker with USER_REQUEST_CODE so onActivityResult can route its answer back
        // into resetSelected.
        findViewById<SbpChoosePersonView>(R.id.viewChoose).setOnClickListener {
            CooperatorHandleAty.lunch(
                this@PatrolCooperatorConfirmAty,
                ticketSn,
                taskId,
                selectedList,
                orderType,
                USER_REQUEST_CODE
            )
        }
        findViewById<SbpBottomButton>(R.id.btnBottom).apply {
            this.clickListener = View.OnClickListener { submit() }
        }

        // lunch puts no "handle_user_list_key" extra, so this first call uses the incoming intent
        // as it stands and sets the button state from whatever selectedList then holds.
        resetSelected(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The job runs in GlobalScope, so it is cancelled here to keep it from outliving the
        // activity and touching its dialog and views.
        submitJob?.cancel()
    }

    private fun resetSelected(intent: Intent?) {
        // Called with both the launch intent and the picker's result intent; the same list
        // instance is reused, so the picker always receives the current object.
        selectedList.replaceContact(intent?.getStringExtra("handle_user_list_key"))
        // Users with a null realname are left out of the displayed names but stay in selectedList.
        findViewById<SbpChoosePersonView>(R.id.viewChoose).setValue(selectedList.mapNotNull { it.realname })
        // Submit stays disabled until at least one person is selected.
        findViewById<SbpBottomButton>(R.id.btnBottom).setBtnEnable(selectedList.isNotEmpty())
    }

    private fun initTopBar() {
        val context: Context = this
        val layout = findViewById<QMUITopBarLayout>(R.id.titleBar)

        val centerView = TextView(context).apply {
            textSize = 18f
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.add_a_collaborator)
            visibility = View.VISIBLE
            // Caps the title at half the screen width, for example 540 px on a 1080 px wide
            // screen, and ellipsizes longer text on its single line.
            maxWidth = context.getScreenWidth() / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(context, R.color.c11))
        }
        layout.setCenterView(centerView)

        val backButton = QMUIAlphaImageButton(context).also {
            it.layoutParams = RelativeLayout.LayoutParams(context.dp2px(40), context.dp2px(40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            it.setScaleType(ImageView.ScaleType.FIT_XY)
            it.setImageResource(R.mipmap.navigation_back_white)
            it.setOnClickListener { finish() }
            val padding = context.dp2px(10)
            // A 40 dp square with 10 dp padding on each side leaves a 20 dp area for the FIT_XY
            // icon.
            it.setPadding(padding, padding, padding, padding)
        }
        layout.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // The right text is empty, hidden and has an empty click handler, yet it is still added
        // under top_bar_right_text with a wrap-content, full-height layout.
        val tvRightText = QMUIAlphaTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.c11))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener { }
        }
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        layout.addRightView(tvRightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Failures while setting the bar colour or the translucent status bar are only printed;
        // dark status-bar mode is still applied afterwards.
        try {
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(
                this,
                ContextCompat.getColor(this, R.color.c1)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backButton, centerView, tvRightText, layout)
    }

    private var submitJob: Job? = null
    private fun submit() {
        // Any earlier run is cancelled first, so repeated taps leave only the newest job active.
        submitJob?.cancel()
        // Main.immediate starts the body at once when already on the main thread, so the dialog
        // shows before the request begins.
        submitJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            loadDialog.show()
            val retPair = fetch()
            loadDialog.close()

            // A false first value, or a map for which result() is false, ends the run silently
            // after the dialog has closed.
            if (!retPair.first){
                return@launch
            } else if (!retPair.second.result()){
                return@launch
            }
            success(retPair.second)
        }
    }

    /**
     * Chooses the inspection or patrol add-collaborator call by orderType, passing taskId
     * converted with safe2Int and the current selectedList.
     */
    private suspend fun fetch(): Pair<Boolean, Map<String, Boolean>?> = withContext(Dispatchers.Main.immediate) {
        val youth_id = taskId.safe2Int()
        when (orderType) {
            "sbp_inspect" -> sbpVm.inspectAddCollaboratorAwait(this@PatrolCooperatorConfirmAty, youth_id, selectedList)
            else -> sbpVm.patrolAddCollaboratorAwait(this@PatrolCooperatorConfirmAty, youth_id, selectedList)
        }
    }

    /**
     * The two branches differ only in the detail page opened after the success tip:
     * InspectDetailAty for "sbp_inspect", PatrolDetailAty otherwise, each launched with an empty
     * string and true.
     */
    private fun success(data: Map<String, Boolean>?) {
        loadDialog.close()
        when (orderType) {
            "sbp_inspect" -> {
                if (!data.result()) {
                    this.toast("数据出错，请稍后重试")
                } else {
                    TipManager.showQMUIDialog(this, "添加成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
                        .setOnDismissListener {
                            // The detail page opens only if the activity is not already finishing
                            // when the tip is dismissed.
                            if (isFinishing) return@setOnDismissListener
                            InspectDetailAty.lunch(this, "", true)
                        }
                }
            }
            else -> {
                if (!data.result()) {
                    this.toast("数据出错，请稍后重试")
                } else {
                    TipManager.showQMUIDialog(this, "添加成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
                        .setOnDismissListener {
                            if (isFinishing) return@setOnDismissListener
                            PatrolDetailAty.lunch(this, "", true)
                        }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picker results leave the previous selection untouched.
        if (Activity.RESULT_OK != resultCode){
            return
        }
        when (requestCode){
            USER_REQUEST_CODE -> {
                resetSelected(data)
            }
        }
    }

    companion object {
        private const val USER_REQUEST_CODE = 1

        /**
         * Extras are stored under the same keys the lazy fields read, and type defaults to
         * "sbp_patrol", matching orderType's fallback.
         */
        fun lunch(context: Context, ticketSn: String, taskId: String, type: String = "sbp_patrol") {
            ARouterUtil.getARouter().build("/sbp/PatrolCooperatorConfirmAty")
                .withString("ticket_sn_key", ticketSn)
                .withString("task_id_key", taskId)
                .withString("sbp_order_type_key", type)
                .navigation(context)
        }
    }
}

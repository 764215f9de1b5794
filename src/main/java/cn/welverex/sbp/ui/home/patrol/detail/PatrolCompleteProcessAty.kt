/*
 * Runs the screen that finishes a patrol task: the user picks a result, optionally writes a
 * remark, attaches photos and submits. setup builds a custom top bar and wires the selector and
 * text field to setState, so the bottom button is enabled only when the input is valid. It then
 * hands the photo view and the button to withMultiPhotoView, whose success callback calls submit
 * with the uploaded image string. submit sends the task once with a final flag of 0; if the reply
 * reports remaining points, it asks for confirmation and resends with 1. A successful pass ends in
 * success, which shows a short dialog and opens PatrolDetailAty when it closes.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.content.Context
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

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.showTipDialog
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.safe2Int
import cn.welverex.sbp.service.vm.patrolHandleTaskAwait
import cn.welverex.sbp.utils.result
import cn.welverex.sbp.utils.withMultiPhotoView

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.sbp_activity_patrol_complete_process.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Route(path = "/sbp/PatrolCompleteProcessAty")
class PatrolCompleteProcessAty : UploadBitmapActivity() {

    private val sbpVm by lazy { Config.createSbpVm(this) }
    private var loadJob: Job? = null

    private val ticketSn by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }
    private val taskId by lazy { intent?.getStringExtra("task_id_key") ?: "" }
    private val routeName by lazy { intent?.getStringExtra(ROUTE_NAME_KEY) ?: "" }
    /**
     * Defaults to true when the extra is absent; in this class it only decides whether groupResult
     * is shown.
     */
    private val isHost by lazy { intent?.getBooleanExtra(IS_HOST_KEY, true) ?: true }
    /**
     * Selector index 0 counts as a pass, and any other index makes the remark mandatory in
     * setState.
     */
    private val auditPass: Boolean
        get() = viewSelect.selectIndex == 0

    override fun setup() {
        setContentView(R.layout.sbp_activity_patrol_complete_process)
        // The layout must contain titleBar, because the `!!` below throws if the cast yields null.
        val mBarQMUI = titleBar as QMUITopBarLayout?
        val mBarTitle = TextView(this)
        mBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        mBarTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        mBarTitle.text = getString(R.string.sbp_the_processing)
        mBarTitle.visibility = View.VISIBLE
        // Caps the title at half the screen width, on one line, cut with an ellipsis at the end.
        mBarTitle.maxWidth = getScreenWidth(this) / 2
        mBarTitle.ellipsize = TextUtils.TruncateAt.END
        mBarTitle.maxLines = 1
        mBarTitle.setTextColor(ContextCompat.getColor(this, R.color.c11))
        mBarQMUI!!.setCenterView(mBarTitle)
        val backImageView = QMUIAlphaImageButton(this)
        val backLayoutParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backImageView.setLayoutParams(backLayoutParams)
        backImageView.setScaleType(ImageView.ScaleType.FIT_XY)
        backImageView.setImageResource(R.mipmap.navigation_back_white)
        backImageView.setOnClickListener {
            finish()
        }
        val Spaced = dp2px(this, 10)
        backImageView.setPadding(Spaced, Spaced, Spaced, Spaced)
        mBarQMUI.addLeftView(backImageView, cn.welverex.lzm.common.R.id.left_back_icon)
        val hfTextView = QMUIAlphaTextView(this)
        hfTextView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        hfTextView.text = ""
        hfTextView.visibility = View.GONE
        hfTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        hfTextView.gravity = Gravity.CENTER_VERTICAL
        hfTextView.setOnClickListener {}
        mBarQMUI.addRightView(hfTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, layoutParams)
        // The colours are set inside try, so a failure here only prints the stack trace and setup
        // goes on.
        try {
            mBarQMUI.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backImageView, mBarTitle, hfTextView, mBarQMUI)

        // Both listeners call setState, so the button's enabled state follows both the selection
        // and the typed text.
        viewSelect.changeListener = { setState() }
        viewEdit.setChangeListener {
            setState()
        }
        groupResult.visibility = if (!isHost) View.GONE else View.VISIBLE
        tvRoute.text = routeName
        // Called once up front so the button state is correct before the user touches anything.
        setState()
        val viewPhoto = findViewById<MultiPhotoView>(R.id.viewPhoto)
        val btnBottom = btnBottom
        // Uploads the selected photos and submits with the joined image urls
        withMultiPhotoView(viewPhoto, btnBottom) { isSuccess, uploadedImg, _ ->
            if (isSuccess) {
                // A failed upload leads to no submission and no message from this callback.
                submit(uploadedImg)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending submission so it does not resume and touch views after the activity
        // is destroyed.
        loadJob?.cancel()
    }

    fun submit(uploadedImg: String) {
        // Only one submission runs at a time, because a new call cancels the previous job before
        // starting its own.
        loadJob?.cancel()
        // Main.immediate keeps the view reads and dialogs below on the main thread.
        loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            val id = taskId.safe2Int()
            val handleResult = viewSelect.selectIndex
            val remark = viewEdit.inputText
            // The final argument 0 marks the first attempt, and the reply's count says how many
            // patrol points are still open.
            var result = sbpVm.patrolHandleTaskAwait(this@PatrolCompleteProcessAty, id, handleResult, remark, uploadedImg, 0)
            // Hides the loading indicator after the first request, whatever its outcome.
            disLoading()
            if (result.first) {
                result.second?.let {
                    // A null count is treated as 0, which goes straight to success.
                    val ct = it.count ?: 0
                    if (ct > 0) {
                        // 您还有几个巡更点任务没处理，确认要结束吗
                        val msg = "当前还有${ct}个巡更点为完成，你确定要终止巡更?"
                        // The result is the user's choice; declining leaves the screen open and
                        // sends nothing more.
                        val confirm = showTipDialog("提示", msg)
                        if (confirm) {
                            showLoading()
                            // Resends the same id, result, remark and images with 1. For example,
                            // with a count of 3, confirming triggers this second call, and success
                            // follows only if it also reports true.
                            result = sbpVm.patrolHandleTaskAwait(this@PatrolCompleteProcessAty, id, handleResult, remark, uploadedImg, 1)
                            disLoading()
                            if (result.first) {
                                success()
                            }
                        }

                    } else {
                        success()
                    }

                }
            }
        }
    }

    private fun success() {
        // If result() rejects this map, the user gets a toast and no success dialog or navigation
        // happens.
        if (!mapOf("flag" to true).result()) {
            toast("数据出错，请稍后重试")
            return
        }
        TipManager.showQMUIDialog(this@PatrolCompleteProcessAty,
                "提交成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
                true, 800L).setOnDismissListener {
            // Skips navigation if the activity is already finishing, for example after the user
            // pressed back during the 800 ms dialog.
            if (isFinishing) return@setOnDismissListener
            PatrolDetailAty.lunch(this@PatrolCompleteProcessAty, "", true)
        }
    }

    private fun setState() {
        // showStart marks the remark as required whenever the selection is not a pass.
        viewEdit.showStart(!auditPass)
        // For example, index 1 with a blank remark disables the button, and typing any non-blank
        // text enables it.
        btnBottom.setBtnEnable(if (auditPass) {
            true
        } else {
            viewEdit.inputText.isNotBlank()
        })
    }

    companion object {
        private const val ROUTE_NAME_KEY = "route_name_key"
        private const val IS_HOST_KEY = "is_host_key"
        /**
         * The four extra keys must match the lazy readers above; isHost defaults to true, which
         * shows groupResult.
         */
        fun lunch(context: Context, ticketSn: String, taskId: String, routeName: String, isHost: Boolean = true) {
            ARouterUtil.navigation(context, "/sbp/PatrolCompleteProcessAty") {
                withString("ticket_sn_key", ticketSn)
                withString("task_id_key", taskId)
                withString(ROUTE_NAME_KEY, routeName)
                withBoolean(IS_HOST_KEY, isHost)
            }
        }
    }
}

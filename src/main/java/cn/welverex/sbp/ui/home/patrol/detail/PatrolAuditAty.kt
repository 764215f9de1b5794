/*
 * Lets the user audit a patrol task: choose a result in viewSelect, enter a remark in viewEdit,
 * attach up to 9 photos, then submit. setup builds the top bar and wires the listeners. setState
 * decides whether the bottom button is enabled. A button click uploads any photos through
 * OssUploader and passes the comma-joined returned URLs to submit. submit sends the review through
 * SbpVm, follows its loading, success and failure states, and after a confirmed success opens
 * PatrolDetailAty. Callers start the screen through lunch, which puts the three string extras that
 * the lazy fields read.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import com.alibaba.android.arouter.facade.annotation.Route

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.safe2Int
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.utils.job
import cn.welverex.sbp.utils.result
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.sbp_activity_patrol_audit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Route(path = "/sbp/PatrolAuditAty")
class PatrolAuditAty : UploadBitmapActivity() {

    /**
     * Created on first use with this activity, so the view model is not built until submit runs.
     */
    private val sbpVm: SbpVm by lazy { Config.createSbpVm(this) }

    /**
     * Each extra falls back to "" when the intent or the key is missing, so later code never sees
     * null.
     */
    private val ticketSn by lazy {
        intent?.getStringExtra("ticket_sn_key") ?: ""
    }
    private val taskId by lazy {
        intent?.getStringExtra("task_id_key") ?: ""
    }
    private val routeName by lazy {
        intent?.getStringExtra(ROUTE_NAME_KEY) ?: ""
    }

    /**
     * Index 0 counts as a pass. submit sends the raw selectIndex, so the option order in
     * viewSelect must match what patrolReview expects.
     */
    private val auditPass: Boolean get() = viewSelect.selectIndex == 0

    override fun setup() {
        setContentView(R.layout.sbp_activity_patrol_audit)

        // Title bar: centered title, back button on the left, hidden right text
        val layout: QMUITopBarLayout = titleBar
        val context: Context = this
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.sbp_audit)
        titleView.visibility = View.VISIBLE
        titleView.maxWidth = getScreenWidth(context) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(context, R.color.c11))
        layout.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(context)
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(context, 10)
        backButton.setPadding(padding, padding, padding, padding)
        layout.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightView = QMUIAlphaTextView(context)
        rightView.setTextColor(ContextCompat.getColor(context, R.color.c11))
        rightView.text = ""
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        layout.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Any exception from colouring the bar or making the status bar translucent is only
        // printed, so the screen still opens.
        try {
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, layout)

        tvRoute.text = routeName

        // Both the result choice and every remark edit re-run setState, which keeps the button
        // state current.
        viewSelect.changeListener = { setState() }
        viewEdit.setChangeListener { setState() }
        btnBottom.clickListener = View.OnClickListener {
            // job comes from cn.welverex.sbp.utils, not from this class. A second tap cancels
            // whatever coroutine that reference holds before starting a new one.
            job?.cancel()
            job = GlobalScope.launch(Dispatchers.Main.immediate) {
                showLoading()
                // Only compressPath is uploaded, so each photo is sent in its compressed form.
                val urlList = viewPhoto.photoList.map { it.compressPath }
                // With no photos nothing is uploaded, and submit gets an empty image string.
                if (urlList.isEmpty()) {
                    GlobalScope.launch(Dispatchers.Main) {
                        submit("")
                    }
                } else {
                    urlList
                        .map {
                            // Each file goes under the "business/sbp" prefix. The callback below
                            // may fire many times, once per progress report.
                            FileInfo(
                                it,
                                "business/sbp",
                                true
                            )
                        }
                        .let { fs ->
                            OssUploader.upload(this@PatrolAuditAty, fs) { isFailed, allFinish, allCount, finishCount, allSize, hasUploadSize, pro, currentSpeed, imgList ->
                                if (isFailed) {
                                    // On failure only the loading view is hidden and a tip dialog
                                    // shown; submit is not called, so the user can tap again.
                                    GlobalScope.launch(Dispatchers.Main) { disLoading() }
                                    TipManager.showDialog(
                                        this@PatrolAuditAty,
                                        this@PatrolAuditAty.getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                                        this@PatrolAuditAty.getString(cn.welverex.lzm.connector.R.string.compress_failed)
                                    )
                                } else {
                                    // Submission waits until allFinish. For example, two uploaded
                                    // URLs a and b become "a,b".
                                    if (allFinish) {
                                        val images = imgList.joinToString(",")
                                        GlobalScope.launch(Dispatchers.Main) {
                                            submit(images)
                                        }
                                    }
                                }
                            }
                        }
                }
            }
        }

        // The selector allows at most 9 images and hands the picking itself to showPhotoDialog
        // from the base activity.
        viewPhoto.bindData(maxImageNum = 9) { num, selection, callback ->
            showPhotoDialog(num, selection, callback)
        }

        // Called once here so the button starts in the correct state before the user touches
        // anything.
        setState()
    }

    private fun setState() {
        // showStart gets true only when the audit does not pass, which is also the only case where
        // a remark is required.
        viewEdit.showStart(!auditPass)
        // When not passing, a remark made only of whitespace counts as blank and keeps the button
        // disabled. For example, selectIndex 1 with remark "  " leaves it disabled.
        btnBottom.setBtnEnable(auditPass || (!auditPass && !viewEdit.getInputText().isBlank()))
    }

    /**
     * Returns nothing itself. Each emission of the LiveData returned by patrolReview drives the
     * loading view, error toast or success dialog below.
     */
    fun submit(uploadedImg: String) {
        sbpVm
            .patrolReview(
                taskId.safe2Int(),
                viewSelect.selectIndex,
                viewEdit.getInputText(),
                uploadedImg
            )
            .observe(this) { resource ->
                when (resource.state) {
                    ResourceState.Success -> {
                        disLoading()
                        // A Success state alone is not enough: when result() on the payload is
                        // false, only an error toast is shown and the screen stays open.
                        if (!resource.data.result()) {
                            toast("数据出错，请稍后重试")
                        } else {
                            // The success dialog closes after 800 ms, and navigation waits for its
                            // dismissal.
                            TipManager.showQMUIDialog(this, "审核完成", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800)
                                .setOnDismissListener {
                                    // Skips navigation when the activity is already finishing, for
                                    // example after the user backed out while the dialog was
                                    // showing.
                                    if (this.isFinishing) return@setOnDismissListener
                                    PatrolDetailAty.lunch(this@PatrolAuditAty, "", true)
                                }
                        }
                    }
                    ResourceState.Failure -> {
                        disLoading()
                    }
                    ResourceState.Loading -> {
                        // Loading can arrive after the button already called showLoading, so the
                        // loading view may be requested twice.
                        showLoading()
                    }
                }

            }
    }

    companion object {

        private const val ROUTE_NAME_KEY = "route_name_key"

        /**
         * Passes its arguments through unchanged as the string extras that the lazy fields read.
         * ROUTE_NAME_KEY is shared with routeName, while the other two keys are written as
         * literals in both places and must stay identical.
         */
        fun lunch(
            context: Context,
            ticketSn: String,
            taskId: String,
            routeName: String
        ) {
            ARouterUtil.getARouter().build("/sbp/PatrolAuditAty")
                .withString("ticket_sn_key", ticketSn)
                .withString("task_id_key", taskId)
                .withString(ROUTE_NAME_KEY, routeName)
                .navigation(context)
        }
    }
}

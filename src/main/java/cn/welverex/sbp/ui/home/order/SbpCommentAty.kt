/*
 * Posts a comment on an order ticket. The user types text and may pick up to nine photos, and the
 * bottom button sends both. setup builds a custom top bar, wires the input and the photo picker,
 * and installs the button handler. The handler cancels any earlier submission job and starts a new
 * one. Without photos it calls sbpVm.comment directly with an empty photo string; with photos it
 * first uploads the compressed files through OssUploader and then sends the returned URLs. A true
 * result shows a short success tip, and closing that tip opens the order detail screen.
 */
package cn.welverex.sbp.ui.home.order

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
import androidx.lifecycle.Observer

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
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.widget.withEditText
import cn.welverex.sbp.utils.PhotoDialogCallback
import cn.welverex.sbp.utils.job
import cn.welverex.sbp.utils.result

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.sbp_activity_comment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * This route string must match the one built in lunch, or navigation to this screen fails.
 */
@Route(path = "/sbp/SbpCommentAty")
class SbpCommentAty : UploadBitmapActivity() {

    /**
     * sbp相关请求
     */
    private val sbpVm: SbpVm by lazy { Config.createSbpVm(this) }

    /**
     * 订单工单号
     */
    private val ticketSn: String by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }

    companion object {
        /**
         * Passes the ticket number under "ticket_sn_key", the same key ticketSn reads, so a launch
         * without the extra leaves ticketSn as an empty string.
         */
        fun lunch(context: Context, ticketSn: String) {
            ARouterUtil.getARouter()
                    .build("/sbp/SbpCommentAty")
                    .withString("ticket_sn_key", ticketSn)
                    .navigation(context)
        }
    }

    override fun setup() {
        setContentView(R.layout.sbp_activity_comment)

        // 标题栏
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.post_a_comment)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width, kept to one line and ellipsized at the
        // end, so a long title is cut off instead of overlapping the side views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        titleBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        // The back button is 40dp square with 10dp padding on every side, so with FIT_XY the icon
        // is stretched into the inner 20dp square.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        rightView.text = ""
        // The right text view is empty, hidden and has a no-op click listener, but it is still
        // added under top_bar_right_text and passed to QMUITopBarWrapper below.
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        titleBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Any exception from the color lookup or the translucent status bar is only printed, so
        // setup still goes on to the dark mode call and the rest of the screen.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, titleBar)

        btnBottom.withEditText(etInput)
        // The picker accepts at most nine images, and PhotoDialogCallback bound to this activity
        // handles choosing them.
        viewPhoto.bindData(maxImageNum = 9, pickPhoto = PhotoDialogCallback(this))
        btnBottom?.setClickListener {

            // job is shared state from the utils package, so a repeated tap cancels the earlier
            // coroutine before the new one starts.
            job?.cancel()

            // Main.immediate lets showLoading run without a redispatch when the click already
            // arrives on the main thread.
            job = GlobalScope.launch(Dispatchers.Main.immediate) {

                showLoading()

                // 图片
                val photoList = viewPhoto.photoList
                // Only the compressed copies are sent, so each photo entry must have its
                // compressPath set before submission.
                val fileList = photoList.map { it.compressPath }

                val activity = this@SbpCommentAty
                // An empty photo list skips the upload and sends the comment with "" as the photo
                // URL string.
                if (fileList.isEmpty())
                    GlobalScope.launch(Dispatchers.Main) {
                        val content = etInput.text.toString()
                        // The observer is tied to this activity's lifecycle. Success hides the
                        // loading indicator and checks result(), Failure only hides the loading
                        // indicator, and every other state is ignored.
                        sbpVm.comment(ticketSn, content, "").observe(this@SbpCommentAty, Observer {
                            when (it.state) {
                                ResourceState.Success -> {
                                    disLoading()
                                    if (it.data.result()) {
                                        TipManager.showQMUIDialog(activity, "评论成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L).setOnDismissListener {
                                            // If the activity is already finishing when the tip
                                            // closes, the detail screen is not opened.
                                            if (activity.isFinishing) return@setOnDismissListener
                                            SbpOrderDetailAty.lunch(activity, "", "",true)
                                        }
                                    } else {
                                        // A Success response whose result() is false keeps the
                                        // user on this screen with a retry toast, so the text and
                                        // photos stay in place.
                                        activity.toast("数据出错，请稍后重试")
                                    }
                                }
                                ResourceState.Failure -> disLoading()
                                else -> {
                                }
                            }
                        })
                    }
                else
                    OssUploader.upload(this@SbpCommentAty, fileList.map {
                        // Every file is uploaded under the "business/sbp" folder with the same
                        // true flag.
                        FileInfo(it, "business/sbp", true)
                    }, { compressFailed, succeeded, progress, bytesWrite, contentLength, done, index, errorCode, resUrls ->
                        when {
                            // If compression fails, loading is dismissed and a dialog is shown.
                            compressFailed -> {
                                // Loading is dismissed through a main-dispatcher coroutine, while
                                // the error dialog is shown directly from inside the callback.
                                GlobalScope.launch(Dispatchers.Main) { disLoading() }
                                TipManager.showDialog(this@SbpCommentAty,
                                        getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                                        getString(cn.welverex.lzm.connector.R.string.compress_failed))
                            }
                            // The when has no else branch, so callbacks where neither
                            // compressFailed nor succeeded is true, such as progress reports, do
                            // nothing.
                            succeeded -> {
                                // The uploaded URLs are joined with commas, so the two URLs "a"
                                // and "b" become "a,b".
                                val otherPhotoUrl = resUrls.joinToString(",")
                                GlobalScope.launch(Dispatchers.Main) {
                                    val content = etInput.text.toString()
                                    // This repeats the no-photo branch exactly, except that it
                                    // sends the joined URL string instead of an empty one.
                                    sbpVm.comment(ticketSn, content, otherPhotoUrl).observe(this@SbpCommentAty, Observer {
                                        when (it.state) {
                                            ResourceState.Success -> {
                                                disLoading()
                                                if (it.data.result()) {
                                                    TipManager.showQMUIDialog(activity, "评论成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L).setOnDismissListener {
                                                        if (activity.isFinishing) return@setOnDismissListener
                                                        SbpOrderDetailAty.lunch(activity, "", "",true)
                                                    }
                                                } else {
                                                    activity.toast("数据出错，请稍后重试")
                                                }
                                            }
                                            ResourceState.Failure -> disLoading()
                                            else -> {
                                            }
                                        }
                                    })
                                }
                            }
                        }
                    })
            }
        }
    }
}

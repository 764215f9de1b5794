/*
 * Lets the user rate a ticket with four star ratings, text and up to nine photos, then submit the
 * evaluation. setup builds the title bar, binds the photo grid and wires the bottom button, and
 * initView keeps the four rating fields in step with their rating bars. On submit, any selected
 * photos are first uploaded through OssUploader and their URLs joined into one string. The view
 * model's commentEvaluation is then called with the ticket number, typed text, image string and
 * the four ratings. commentObserver handles the result by clearing the loading state and, on a
 * true result, showing a tip before opening the order detail screen.
 */
package cn.welverex.sbp.ui.home.order

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.utils.job
import cn.welverex.sbp.utils.result

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.willy.ratingbar.BaseRatingBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The route path must match the one built in lunch below, since the router finds this activity by
 * that string.
 */
@Route(path = "/sbp/SbpEvaluationActivity")
class SbpEvaluationActivity : UploadBitmapActivity() {

    private val sbpVm by lazy { Config.createSbpVm(this) }
    /**
     * Read once, on first use, from the extra that lunch writes. An intent without the extra gives
     * an empty string, which is passed to commentEvaluation unchanged.
     */
    private val ticketSn: String by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }
    /**
     * All four ratings start at 5, so a rating bar the user never touches submits the top score.
     * Each field is overwritten only by its own rating bar listener in initView.
     */
    private var ratingAll = 5
    private var ratingQuality = 5
    private var ratingAttitude = 5
    private var ratingEfficiency = 5

    /**
     * Builds the screen and wires submission. initView runs last, so the rating listeners are
     * attached only after the layout has been set.
     */
    override fun setup() {
        setContentView(R.layout.activity_sbp_evaluation)
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val mTitle = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.post_a_evaluation)
            visibility = View.VISIBLE
            // Capped at half the screen width on one ellipsized line, so a long title cannot run
            // into the side views.
            maxWidth = getScreenWidth(this@SbpEvaluationActivity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(this@SbpEvaluationActivity, R.color.c11))
        }
        titleBar.setCenterView(mTitle)
        val left = QMUIAlphaImageButton(this).apply {
            val lp = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
            lp.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutParams = lp
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener { onBackPressed() }
            val padding = dp2px(context, 10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(left, cn.welverex.lzm.common.R.id.left_back_icon)
        val mActionListener = View.OnClickListener {}
        // The right-side text view is added with empty text and GONE visibility, so it takes no
        // space in the bar.
        val mActionButton = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(context, R.color.c11))
            text = ""
            visibility = View.GONE
            setPadding(
                QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0
            )
        }
        val rlp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rlp.addRule(RelativeLayout.CENTER_VERTICAL)
        mActionButton.gravity = Gravity.CENTER_VERTICAL
        mActionButton.setOnClickListener(mActionListener)
        titleBar.addRightView(
            mActionButton,
            cn.welverex.lzm.common.R.id.top_bar_right_text,
            rlp
        )
        // Coloring the bar and the status bar is wrapped so that any exception is printed and
        // setup carries on with the rest of the screen.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(
                this, ContextCompat.getColor(
                    this,
                    R.color.c1
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(left, mTitle, mActionButton, titleBar)

        val viewPhoto = findViewById<MultiPhotoView>(R.id.viewPhoto)
        val btnBottom = findViewById<SbpBottomButton>(R.id.btnBottom)
        // Photo item clicks are handed to the picker of the upload activity
        viewPhoto.bindData(maxImageNum = 9) { num, selection, callback ->
            showPhotoDialog(num, selection, callback)
        }

        // btnBottom is taken with a safe call, so a layout without it leaves submission unwired
        // instead of throwing.
        btnBottom?.setClickListener(View.OnClickListener {
            // Cancels the coroutine from an earlier tap before launching a new one, so job always
            // holds the latest launch.
            job?.cancel()
            // Main.immediate runs the body at once when already on the main thread, so the loading
            // state appears within the click itself.
            job = GlobalScope.launch(Dispatchers.Main.immediate) {
                showLoading()
                // Only the compressed path of each selected photo is uploaded.
                val infoList = viewPhoto.photoList.map {
                    it.compressPath
                }
                // With no photos, the evaluation is sent straight away with an empty image string.
                if (infoList.isEmpty()) {
                    GlobalScope.launch(Dispatchers.Main) { val isEnough = true
                        if (isEnough) {
                            // The text is read at submit time, so whatever the input holds at that
                            // moment is what gets sent.
                            val edit = findViewById<EditText>(R.id.etInput)
                            val text = edit.text.toString()
                            sbpVm.commentEvaluation(ticketSn, text, "", ratingAll, ratingQuality, ratingAttitude, ratingEfficiency)
                                .observe(this@SbpEvaluationActivity, commentObserver)
                        }
                    }
                } else {
                    // Each path becomes a FileInfo under the business/sbp folder for the upload.
                    val fileList = infoList.map {
                        FileInfo(it, "business/sbp", true)
                    }
                    OssUploader.upload(
                        this@SbpEvaluationActivity,
                        fileList
                    ) { compressFailed: Boolean, success: Boolean, progress: Int, currentSize: Long, totalSize: Long, instantSpeed: Long, averageSpeed: Long, state: Int, resUrls: List<String> ->
                        if (compressFailed) {
                            // On compression failure, the loading state is cleared and a tip
                            // dialog is shown. return@upload then leaves the callback, and
                            // commentEvaluation is not called on this path.
                            GlobalScope.launch(Dispatchers.Main) { val isEnough = false
                                disLoading()
                                if (isEnough) {
                                    val edit = findViewById<EditText>(R.id.etInput)
                                    val text = edit.text.toString()
                                    sbpVm.commentEvaluation(ticketSn, text, "", ratingAll, ratingQuality, ratingAttitude, ratingEfficiency)
                                        .observe(this@SbpEvaluationActivity, commentObserver)
                                }
                            }
                            TipManager.showDialog(
                                this@SbpEvaluationActivity,
                                this@SbpEvaluationActivity.getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                                this@SbpEvaluationActivity.getString(cn.welverex.lzm.connector.R.string.compress_failed)
                            )
                            return@upload
                        }
                        // Only a callback that reports success leads to a submission; a callback
                        // with success false submits nothing.
                        if (success) {
                            // The uploaded URLs are sent as one comma-separated string, so two
                            // results u1 and u2 become "u1,u2".
                            val uploadedImg = resUrls.joinToString(",")
                            GlobalScope.launch(Dispatchers.Main) { val isEnough = true
                                val uploadImg = uploadedImg
                                if (isEnough) {
                                    val edit = findViewById<EditText>(R.id.etInput)
                                    val text = edit.text.toString()
                                    sbpVm.commentEvaluation(ticketSn, text, uploadImg, ratingAll, ratingQuality, ratingAttitude, ratingEfficiency)
                                        .observe(this@SbpEvaluationActivity, commentObserver)
                                }
                            }
                        }
                    }
                }
            }
        })
        initView()
    }

    /**
     * Created along with the instance, before setup runs, so it is ready for every submission
     * path. Success always clears loading, and result() on the data then chooses between the
     * success tip and an error toast. Failure only clears loading, and any other state is ignored.
     */
    private val commentObserver = Observer<Resource<Map<String, Boolean>>> {
        when (it.state) {
            ResourceState.Success -> {
                disLoading()
                if (it.data.result()) {
                    // Navigation to the order detail screen waits until this tip is dismissed.
                    TipManager.showQMUIDialog(this@SbpEvaluationActivity, "评价成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800)
                        .setOnDismissListener {
                            // Skips navigation if the activity is already finishing by the time
                            // the tip goes away.
                            if (isFinishing) {
                                return@setOnDismissListener
                            }
                            SbpOrderDetailAty.lunch(this@SbpEvaluationActivity, "", "", true)
                        }
                } else {
                    toast("数据出错，请稍后重试")
                }
            }
            ResourceState.Failure -> {
                disLoading()
            }
            else -> {
            }
        }
    }

    /**
     * Each of the four bars writes its own rating field and refreshes its label. Submission reads
     * these fields, so a bar changed at any point before the tap affects what is sent.
     */
    private fun initView() {
        val ratingBarAll = findViewById<BaseRatingBar>(R.id.ratingBarAll)
        // toInt truncates the float rating, so a half-star value such as 3.5 is stored as 3 and
        // labelled as 3.
        ratingBarAll.setOnRatingChangeListener { ratingBar, rating ->
            ratingAll = rating.toInt()
            val tvRatAll = findViewById<TextView>(R.id.tvRatAll)
            tvRatAll.text = setRatTxt(ratingAll)
        }
        val ratingBarQuality = findViewById<BaseRatingBar>(R.id.ratingBarQuality)
        ratingBarQuality.setOnRatingChangeListener { ratingBar, rating ->
            ratingQuality = rating.toInt()
            val tvRatQuality = findViewById<TextView>(R.id.tvRatQuality)
            tvRatQuality.text = setRatTxt(ratingQuality)
        }
        val ratingBarAttitude = findViewById<BaseRatingBar>(R.id.ratingBarAttitude)
        ratingBarAttitude.setOnRatingChangeListener { ratingBar, rating ->
            ratingAttitude = rating.toInt()
            val tvRatAttitude = findViewById<TextView>(R.id.tvRatAttitude)
            tvRatAttitude.text = setRatTxt(ratingAttitude)
        }
        val ratingBarEfficiency = findViewById<BaseRatingBar>(R.id.ratingBarEfficiency)
        ratingBarEfficiency.setOnRatingChangeListener { ratingBar, rating ->
            ratingEfficiency = rating.toInt()
            val tvRatEfficiency = findViewById<TextView>(R.id.tvRatEfficiency)
            tvRatEfficiency.text = setRatTxt(ratingEfficiency)
        }
    }

    /**
     * Maps ratings 1 to 5 to fixed labels; any other value, such as 0, gives an empty label.
     */
    private fun setRatTxt(type: Int): String {
        return when (type) {
            1 -> "非常差"
            2 -> "差"
            3 -> "一般"
            4 -> "好"
            5 -> "非常好"
            else -> ""
        }
    }

    companion object {

        /**
         * Opens this screen through the router, putting ticketSn under the same key that the
         * ticketSn property reads.
         */
        fun lunch(context: Context, ticketSn: String) {
            val nav = ARouterUtil.getARouter().build("/sbp/SbpEvaluationActivity")
            nav.withString("ticket_sn_key", ticketSn)
            nav.navigation(context)
        }
    }
}

/*
 * Screen for entering a task's completion result: the user types or picks a quick reply, attaches
 * photos and submits. setup builds the top bar and binds the bottom button to the input. It then
 * registers a submit callback through setupOrderDetail; that callback receives uploadedImg and
 * calls sbpVm.complete or sbpVm.cooperatorComplete, depending on isHost. Reply templates load
 * asynchronously into valueList, which pickInput later reads to show a single-column picker
 * preselected on the current text.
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

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.replyTemplateListAwait
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.ui.widget.withEditText
import cn.welverex.sbp.utils.setupOrderDetail

import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 任务处理完成
 */
@Route(path = "/sbp/CompleteProcessAty")
class CompleteProcessAty : UploadBitmapActivity() {
    /**
     * Built on first access, which happens during setup when template loading starts.
     */
    private val sbpVm: SbpVm by lazy {
        Config.createSbpVm(this)
    }
    companion object {
        private const val IS_HOST_KEY = "is_host_key"
        fun lunch(
            context: Context,
            ticketSn: String,
            taskId: String,
            isHost:Boolean = true
        ) {
            ARouterUtil.getARouter().build("/sbp/CompleteProcessAty")
                .apply {
                    withString("ticket_sn_key", ticketSn)
                    withString("task_id_key", taskId)
                    withBoolean(IS_HOST_KEY, isHost)
                }
                .navigation(context)
        }
    }

    /**
     * A missing extra becomes an empty string, which is passed unchanged to the view model on
     * submit.
     */
    private val ticketSn: String by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }

    private val taskId: String by lazy { intent?.getStringExtra("task_id_key") ?: "" }

    /**
     * Falls back to true, the same as the lunch default, so an absent extra selects sbpVm.complete
     * rather than cooperatorComplete.
     */
    private val isHost: Boolean by lazy { intent?.getBooleanExtra(IS_HOST_KEY, true) ?: true }

    override fun setup() {
        setContentView(R.layout.sbp_activity_complete_process)
        // titleBar
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val context: Context = this
        val titleTv = TextView(context)
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleTv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleTv.text = getString(R.string.the_processing_results)
        titleTv.visibility = View.VISIBLE
        // The title is capped at half the screen width, one line, ending in an ellipsis; on a 1080
        // px wide screen it gets at most 540 px.
        titleTv.setMaxWidth(getScreenWidth(context) / 2)
        titleTv.ellipsize = TextUtils.TruncateAt.END
        titleTv.setMaxLines(1)
        titleTv.setTextColor(ContextCompat.getColor(context, R.color.c11))
        titleBar.setCenterView(titleTv)

        val backButton = QMUIAlphaImageButton(context)
        // A 40 dp square with 10 dp padding on each side leaves a 20 dp area for the FIT_XY icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(context, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // The right view starts empty and hidden with a no-op click, so the bar has a right slot
        // and the wrapper below receives all three views.
        val rightTv = QMUIAlphaTextView(context)
        rightTv.setTextColor(ContextCompat.getColor(context, R.color.c11))
        rightTv.text = ""
        rightTv.visibility = View.GONE
        rightTv.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTv.gravity = Gravity.CENTER_VERTICAL
        rightTv.setOnClickListener { }
        titleBar.addRightView(rightTv, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // The bar colour and the translucent status bar are set inside try; any exception is
        // printed and setup continues to the dark-mode call.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backButton, titleTv, rightTv, titleBar)

        val etInput = findViewById<EditText>(R.id.etInput)
        val btnBottom = findViewById<SbpBottomButton>(R.id.btnBottom)
        btnBottom.withEditText(etInput)

        findViewById<QMUIAlphaTextView>(R.id.tvQuick).setOnClickListener {
            pickInput()
        }

        val viewPhoto = findViewById<MultiPhotoView>(R.id.viewPhoto)

        // 上传图片后提交处理结果
        setupOrderDetail(viewPhoto, btnBottom, "处理完成") { uploadedImg ->
            if (isHost) {
                // The input text is read when the callback runs, not at setup, so later edits are
                // included.
                sbpVm.complete(ticketSn, taskId, etInput.text.toString(), uploadedImg)
            } else {
                sbpVm.cooperatorComplete(ticketSn, taskId, etInput.text.toString(), uploadedImg)
            }
        }

        // Main.immediate starts the coroutine at once on the main thread. Until the await returns,
        // valueList stays null and the picker opens with no options.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            // The second element of the returned pair is taken as the template strings.
            valueList = sbpVm.replyTemplateListAwait(this@CompleteProcessAty, "complete-process").second as MutableList<String>?
        }
    }

    /**
     * Written once by the coroutine in setup and only read by pickInput.
     */
    private var valueList: MutableList<String>? = null
    private fun pickInput() {
        ViewUtil.closeKeyboard(window.peekDecorView())
        // Declared before the builder so the custom layout's button listeners can reach the dialog
        // once build assigns it.
        var pvOptions: OptionsPickerView<String>? = null
        var initPosition = 0
        // The last matching index wins. With templates [a, b, a] and text "a", initPosition
        // becomes 2; with no match or no list it stays 0.
        valueList?.forEachIndexed { index, s ->
            if (findViewById<EditText>(R.id.etInput).text.toString() == s) {
                initPosition = index
            }
        }
        pvOptions = OptionsPickerBuilder(
            this@CompleteProcessAty
        ) { options1, _, _, _ ->
            if (options1 < (valueList?.size ?: 0)) {
                val trlType = valueList!![options1]
                findViewById<EditText>(R.id.etInput)?.setText(trlType)
            }
        }.apply {
            setSelectOptions(initPosition)
            setDividerColor(ContextCompat.getColor(this@CompleteProcessAty, R.color.color_aaaaaa))
            setTextColorCenter(ContextCompat.getColor(this@CompleteProcessAty, R.color.c12))
            setContentTextSize(18)
            setLayoutRes(
                R.layout.ts_dialog_single_select
            ) { v ->
                val tvCancel =
                    v.findViewById<TextView>(R.id.tvCancel)
                val tvOk = v.findViewById<TextView>(R.id.tvOk)
                tvCancel.setOnClickListener {
                    pvOptions?.dismiss()
                }
                tvOk.setOnClickListener {
                    // returnData hands the current selection to the listener above, which writes
                    // it into the input, and then the dialog is dismissed.
                    pvOptions?.returnData()
                    pvOptions?.dismiss()
                }
            }
            // The picker is attached to the activity's content view rather than to a separate
            // window.
            setDecorView(window.decorView.findViewById<View>(android.R.id.content) as ViewGroup)
        }.build<String>()

        pvOptions.setPicker(valueList)
        pvOptions.show()
    }
}

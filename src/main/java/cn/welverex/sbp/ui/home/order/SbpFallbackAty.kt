/*
 * Implements the work-order fallback screen: it reads a ticket serial and task id from the launch
 * intent, lets the user type or pick a reply template and attach up to nine photos, and submits
 * them through SbpVm.goBack. On submit, any photos are first handed to OssUploader, and the
 * returned URLs are joined into one comma-separated string; without photos the request goes
 * straight out with an empty URL string. Reply templates load asynchronously into valueList when
 * setup runs, and the picker reads that list later, so it may open empty if loading has not
 * finished. The action bar is built by hand in initActionBar.
 */
package cn.welverex.sbp.ui.home.order

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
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
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.replyTemplateListAwait
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.ui.widget.withEditText
import cn.welverex.sbp.utils.PhotoDialogCallback
import cn.welverex.sbp.utils.job
import cn.welverex.sbp.utils.result
import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Description:工单回退
 */
@Route(path = "/sbp/SbpFallbackAty")
class SbpFallbackAty : UploadBitmapActivity() {
    /**
     * Created on first access from Config, which receives this activity; every submit and the
     * template load share this one instance.
     */
    private val sbpVm: SbpVm by lazy {
        Config.createSbpVm(this)
    }

    /**
     * Read under the same extra key that lunch writes; falls back to an empty string when the
     * intent or the extra is missing, so goBack never receives null here.
     */
    private val ticketSn: String by lazy {
        intent?.getStringExtra("ticket_sn_key") ?: ""
    }

    /**
     * Paired with ticketSn and read the same way, under the task_id_key extra that lunch writes.
     */
    private val taskId: String by lazy {
        intent?.getStringExtra("task_id_key") ?: ""
    }

    /**
     * Reply templates, null until the load coroutine at the end of setup finishes; pickInput
     * treats null as an empty list.
     */
    private var valueList: MutableList<String>? = null

    companion object {
        fun lunch(context: Context, ticketSn: String, taskId: String) {
            ARouterUtil.getARouter()
                    .build("/sbp/SbpFallbackAty")
                    .withString("ticket_sn_key", ticketSn)
                    .withString("task_id_key", taskId)
                    .navigation(context)
        }
    }

    override fun setup() {
        setContentView(R.layout.sbp_activity_fallback)

        initActionBar()

        val btnBottom = findViewById<SbpBottomButton>(R.id.btnBottom)
        val etInput = findViewById<EditText>(R.id.etInput)

        btnBottom.withEditText(etInput)

        // The quick button opens the template picker, which writes the chosen template into
        // etInput.
        findViewById<QMUIAlphaTextView>(R.id.tvQuick).setOnClickListener {
            pickInput()
        }

        val viewPhoto = findViewById<MultiPhotoView>(R.id.viewPhoto)

        // The photo view takes nine as maxImageNum and a PhotoDialogCallback bound to this
        // activity for picking.
        viewPhoto.bindData(maxImageNum = 9, pickPhoto = PhotoDialogCallback(this))

        btnBottom?.setClickListener {
            // A new tap cancels the previous submit coroutine before starting another, so job
            // always holds the one from the latest tap.
            job?.cancel()
            job = GlobalScope.launch(Dispatchers.Main.immediate) {
                // The loading state stays until a Success or Failure result or an upload error
                // calls disLoading; other resource states leave it on.
                showLoading()
                val items = viewPhoto.photoList

                // Each selected photo contributes its compressPath, so the list has exactly one
                // entry per photo.
                val paths = items.map { it.compressPath }

                paths?.let {
                    if (paths.isEmpty()) {
                        // 没有上传图片

                        GlobalScope.launch(Dispatchers.Main) {
                            val content = findViewById<EditText>(R.id.etInput).text.toString()

                            // An empty string is passed for the image URLs because no photo was
                            // chosen.
                            sbpVm.goBack(ticketSn, taskId, content, "").observe(this@SbpFallbackAty, Observer { res ->
                                when (res.state) {
                                    ResourceState.Success -> {
                                        disLoading()
                                        // A Success state can still carry a payload whose result()
                                        // is false; that case shows an error toast and returns
                                        // without the success dialog.
                                        if (!res.data.result()) {
                                            this@SbpFallbackAty.toast("数据出错，请稍后重试")
                                            return@Observer
                                        }

                                        TipManager.showQMUIDialog(this@SbpFallbackAty, "回退成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800)
                                                .setOnDismissListener {
                                                    // The detail screen opens only after the tip dialog
                                                    // is dismissed, and only if this activity is not
                                                    // already finishing.
                                                    if (!isFinishing)
                                                        SbpOrderDetailAty.lunch(this@SbpFallbackAty, "", "", true)
                                                }
                                    }
                                    ResourceState.Failure -> {
                                        disLoading()
                                    }
                                    else -> {
                                    }
                                }
                            })
                        }
                    } else {
                        // Each path becomes a FileInfo with fileKey business/sbp and autoKey on;
                        // the trailing lambda receives the upload outcome and the result URLs.
                        OssUploader.upload(this@SbpFallbackAty, paths.map {
                            FileInfo(
                                    path = it,
                                    fileKey = "business/sbp",
                                    autoKey = true
                            )
                        }) { isError, allCompressed, _, _, _, _, _, _, resUrls ->
                            if (isError) {
                                // disLoading is launched on the main dispatcher, then a dialog
                                // reports the compress failure and the callback returns without
                                // sending anything.
                                GlobalScope.launch(Dispatchers.Main) { disLoading() }
                                TipManager.showDialog(this@SbpFallbackAty,
                                        getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                                        getString(cn.welverex.lzm.connector.R.string.compress_failed))
                                return@upload
                            }

                            // The request is sent only when allCompressed holds; if neither
                            // isError nor allCompressed is set, this call of the callback does
                            // nothing.
                            if (allCompressed) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    val content = findViewById<EditText>(R.id.etInput).text.toString()

                                    // URLs are joined with commas, e.g. two results u1 and u2
                                    // become the single string u1,u2.
                                    sbpVm.goBack(ticketSn, taskId, content, resUrls.joinToString(",")).observe(this@SbpFallbackAty, Observer { res ->
                                        when (res.state) {
                                            ResourceState.Success -> {
                                                disLoading()
                                                // Same handling as the no-photo branch: a false
                                                // result() shows a toast and skips the success
                                                // dialog.
                                                if (!res.data.result()) {
                                                    this@SbpFallbackAty.toast("数据出错，请稍后重试")
                                                    return@Observer
                                                }

                                                TipManager.showQMUIDialog(this@SbpFallbackAty, "回退成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800)
                                                        .setOnDismissListener {
                                                            if (!isFinishing)
                                                                SbpOrderDetailAty.lunch(this@SbpFallbackAty, "", "", true)
                                                        }
                                            }
                                            ResourceState.Failure -> {
                                                disLoading()
                                            }
                                            else -> {
                                            }
                                        }
                                    })
                                }
                            }
                        }
                    }


                }
            }
        }

        // Runs alongside the rest of setup; the template type goback is requested, and only the
        // second component of the returned pair is kept.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val (_, list) = sbpVm.replyTemplateListAwait(this@SbpFallbackAty, "goback")

            // A null list from the call leaves valueList null, which the picker code tolerates.
            this@SbpFallbackAty.valueList = list as MutableList<String>?
        }
    }

    private fun pickInput() {
        // Declared before the builder so the custom button listeners can capture it; it is
        // assigned at build(), before any button can be clicked.
        var pvOptions: OptionsPickerView<String>? = null
        // Hides the keyboard so it does not cover the picker.
        ViewUtil.closeKeyboard(window.peekDecorView())

        var sindex = 0
        // Preselects the template equal to the current input; with duplicates the last match wins,
        // e.g. list [A, B, A] with text A gives sindex 2, while no match or a null list keeps 0.
        valueList?.forEachIndexed { index, s ->
            if (findViewById<EditText>(R.id.etInput).text.toString() == s) {
                sindex = index
            }
        }

        val builder = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            if (options1 < (valueList?.size ?: 0)) {
                val tx = valueList!![options1]
                findViewById<EditText>(R.id.etInput)?.setText(tx)
            }
        })

        builder.setSelectOptions(sindex)

        builder.setDividerColor(ContextCompat.getColor(this, R.color.color_aaaaaa))
        builder.setTextColorCenter(ContextCompat.getColor(this, R.color.c12))
        builder.setContentTextSize(18)

        // The custom layout supplies its own buttons. Confirm writes the highlighted template into
        // the input before dismissing; cancel only dismisses.
        builder.setLayoutRes(R.layout.ts_dialog_single_select, object : CustomListener {
            override fun customLayout(v: View) {
                val tvCancel = v.findViewById<TextView>(R.id.tvCancel)
                val tvCommit = v.findViewById<TextView>(R.id.tvConfirm)

                tvCancel.setOnClickListener {
                    pvOptions?.dismiss()
                }

                tvCommit.setOnClickListener {
                    pvOptions?.returnData()
                    pvOptions?.dismiss()
                }
            }
        })

        // Attaches the picker inside the activity's content view.
        builder.setDecorView(window.decorView.findViewById(android.R.id.content))

        pvOptions = builder.build<String>()

        // Picker rows are the loaded templates; valueList may still be null here if loading has
        // not finished.
        pvOptions?.setPicker(valueList)

        pvOptions?.show()
    }

    private fun initActionBar() {
        // Builds the bar by hand: a centered title, a back button on the left and a hidden right
        // text slot.
        val topBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        val title = TextView(this)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        title.text = getString(R.string.fallback)
        title.visibility = View.VISIBLE
        // Caps the title at half the screen width, e.g. 540 px on a 1080 px wide screen, cut with
        // an ellipsis past one line.
        title.maxWidth = this.getScreenWidth() / 2
        title.ellipsize = TextUtils.TruncateAt.END
        title.maxLines = 1
        title.setTextColor(
                ContextCompat.getColor(this, R.color.c11))

        topBar.setCenterView(title)

        val btnBack = QMUIAlphaImageButton(this@SbpFallbackAty)
        // A 40 dp square button; with 10 dp padding on every side the icon draws in the inner 20
        // dp, stretched by FIT_XY.
        val layoutParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        btnBack.layoutParams = layoutParams
        btnBack.scaleType = ImageView.ScaleType.FIT_XY
        btnBack.setImageResource(R.mipmap.navigation_back_white)
        btnBack.setOnClickListener { onBackPressed() }
        val paddingSize = dp2px(10)
        btnBack.setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
        topBar.addLeftView(btnBack, cn.welverex.lzm.common.R.id.left_back_icon)

        val txtRight = QMUIAlphaTextView(this@SbpFallbackAty)
        txtRight.setTextColor(ContextCompat.getColor(this@SbpFallbackAty, R.color.c11))
        txtRight.text = ""
        // The right text view is added empty and hidden, with a click listener that does nothing,
        // and is registered under the top_bar_right_text id.
        txtRight.visibility = View.GONE
        txtRight.setPadding(QMUIDisplayHelper.dp2px(this@SbpFallbackAty, 20), 0, QMUIDisplayHelper.dp2px(this@SbpFallbackAty, 15), 0)
        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        txtRight.gravity = Gravity.CENTER_VERTICAL
        txtRight.setOnClickListener {

        }
        topBar.addRightView(txtRight, cn.welverex.lzm.common.R.id.top_bar_right_text, params)

        // Bar colour and translucent status bar are set inside try, so a thrown exception is only
        // printed and setup still reaches the dark-mode call.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        // Wraps the back button, title, right text and bar in a QMUITopBarWrapper.
        QMUITopBarWrapper(btnBack, title, txtRight, topBar)
    }
}

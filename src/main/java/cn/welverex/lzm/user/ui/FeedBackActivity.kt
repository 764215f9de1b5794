/*
 * Builds the feedback screen, where the user writes text and attaches images before sending them.
 * The text watcher updates the character counter and enables submit only for non-blank input. On
 * submit, a loading dialog opens and the selected images' compressed paths go to OssUploader. The
 * returned URLs are joined with commas and handed to commitContent on the main thread.
 * commitContent calls UserVm.feedback and observes the result: success shows a toast and finishes
 * the activity, while failure only closes the dialog. initTopBar builds the title, the back button
 * and a right-hand link whose visibility comes from the feature config service.
 */
package cn.welverex.lzm.user.ui

import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.photo.FeedBackUploadBitmapActivity
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.UserVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.user_activity_feed_back.*
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Route(path = "/user/FeedBackActivity")
class FeedBackActivity : FeedBackUploadBitmapActivity() {

    /**
     * Created in setup, shown on submit, and closed on compression failure or when the feedback
     * request succeeds or fails.
     */
    var mLoadingDialog: LoadingDialog? = null
    private lateinit var userVm: UserVm
    /**
     * Resolved lazily on first access, which happens in initTopBar. If the router result is not a
     * HostHelper, it throws IllegalStateException.
     */
    private val featureConfigService: FeatureConfigService by lazy {
        val helper = ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper
                ?: throw IllegalStateException("没有找到${HostHelper::class.java.simpleName}的实现类")
        helper.featureConfigService()
    }


    /**
     * setContentView must run first, because initTopBar and the listeners below touch the
     * synthetic views. userVm must be ready before submit can reach commitContent.
     */
    override fun setup() {
        setContentView(R.layout.user_activity_feed_back)
        initTopBar()
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Counts every character, including spaces, so "  ab" shows "4/100".
                tvCount.text = String.format("%d/100", etContent.text.toString().length)
                // The trim drops every char up to ' ', which covers spaces and control characters.
                // Input such as "   " therefore keeps submit disabled.
                btnSubmit.isEnabled = !TextUtils.isEmpty(etContent.text.toString().trim { it <= ' ' })
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        mLoadingDialog = LoadingDialog(this, resources.getString(R.string.uploading_property))
        // The !! on the next line throws if this call leaves mAddAdapter null.
        setFeedbackAddAdapter(gvImages, MAX_SELECT_NUM)
        mAddAdapter!!.setAddImageBgRes(R.layout.user_item_feedback_add_image)
        btnSubmit.setOnClickListener {
            mLoadingDialog?.show()
            //压缩图片（如果未选择图片，则直接上传后台）
            val urls: List<String>? = mAddAdapter?.items?.map { it.compressPath }
            // A null adapter or no selected items sends text only, with an empty image string.
            if (urls == null || urls.isEmpty()) {
                GlobalScope.launch(Dispatchers.Main) { commitContent("") }
            } else {
                // Every path is uploaded under the same "business/info/feedback" folder.
                val files = urls.map { FileInfo(it, "business/info/feedback", true) }
                // The callback carries progress values, but only compressFailed, uploaded and
                // resUrls affect the flow here.
                OssUploader.upload(this, files) { compressFailed, uploaded, compressPercent, compressProgress, compressTotal, uploadPercent, uploadProgress, uploadTotal, resUrls ->
                    if (compressFailed) {
                        // Closing is posted to the main thread, and the early return skips
                        // commitContent, so no feedback is sent once compression fails.
                        GlobalScope.launch(Dispatchers.Main) { mLoadingDialog?.close() }
                        TipManager.showDialog(this@FeedBackActivity,
                                getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                                getString(cn.welverex.lzm.connector.R.string.compress_failed))
                        return@upload
                    }
                    // Progress callbacks with uploaded false do nothing. When it is true, URLs a
                    // and b become "a,b".
                    if (uploaded) {
                        val compressedPath = resUrls.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) { commitContent(compressedPath) }
                    }
                }
            }
        }
    }

    /**
     * 提交意见反馈及已上传的图片
     */
    fun commitContent(uploadedImg: String) {
        // Each call registers a new observer tied to this activity's lifecycle, so a retried
        // submit observes its own request.
        userVm.feedback(etContent.text.toString(), uploadedImg)
                .observe(this@FeedBackActivity, Observer {
                    when (it.state) {
                        ResourceState.Success -> {
                            mLoadingDialog?.close()
                            toast(this@FeedBackActivity, getString(R.string.tip_feedback_success))
                            finish()
                        }
                        // On failure no message is shown and the screen stays open, so the user
                        // can submit again. Other states fall through to the empty branch.
                        ResourceState.Failure -> {
                            mLoadingDialog?.close()
                        }
                        else -> {
                        }
                    }
                })
    }


    private fun initTopBar() {

        val context = this
        val titleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.feed_back)
            visibility = View.VISIBLE
            // Caps the title at half the screen width on a single ellipsized line, so a
            // 1080px-wide screen gives 540px.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            setMaxLines(1)
        }

        toolBar.setCenterView(titleView)
        val backBtn = QMUIAlphaImageButton(context).apply {
            // A 40dp square with 10dp padding on each side leaves 20dp for the icon.
            layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
                    .apply { addRule(RelativeLayout.CENTER_VERTICAL) }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            dp2px(context, 10).let { setPadding(it, it, it, it) }
        }
        toolBar.addLeftView(backBtn, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightTextView = QMUIAlphaTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
            text = getString(R.string.submit_record)
            visibility = View.VISIBLE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        }
        // The right text spans the bar's height, and CENTER_VERTICAL gravity keeps its label
        // centered.
        val rightLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                .apply { addRule(RelativeLayout.CENTER_VERTICAL) }
        rightTextView.apply {
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener { FeedBackRecordActivity.launch(this@FeedBackActivity) }
        }
        toolBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightLayoutParams)

        // A failure while coloring is only printed, and light status bar mode is still applied
        // afterwards.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c8))
            //沉浸式状态栏并设置其颜色
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c8))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //设置状态栏文字黑色
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        // The wrapper is used here to hide the right text. Reading featureConfigService triggers
        // its lazy router lookup.
        val topBarWrapper = QMUITopBarWrapper(backBtn, titleView, rightTextView, toolBar)
        // 隐藏提交记录入口
        if (featureConfigService.showFeedBackRecord().not()) {
            topBarWrapper.setRightTextVisibility(View.GONE)
        }
    }

    /**
     * MAX_SELECT_NUM is handed to setFeedbackAddAdapter as the number of images that can be
     * selected.
     */
    companion object {
        /** 图片上传上限数量 */
        const val MAX_SELECT_NUM = 3
    }


}

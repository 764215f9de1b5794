/*
 * An Android screen where the handling result of an inspection task is entered and submitted.
 * `lunch` puts the task data into the intent as extras, and the lazy properties read them back.
 * `setup` builds the top bar, fills in the plan and device text, and links the photo view to the
 * bottom button. Once the photos upload, `submit` sends the typed text and the uploaded image
 * string through the host or the collaborator call, depending on `isHost`. A good result shows a
 * success dialog, and closing it opens `InspectDetailAty`. `onStart` reloads the task detail so
 * the device text is refreshed each time the screen becomes visible.
 */
package cn.welverex.sbp.ui.home.inspect.detail

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.InspectTaskDetailBean
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.safe2Int
import cn.welverex.sbp.service.vm.inspectCollaboratorHandleAwait
import cn.welverex.sbp.service.vm.inspectHandleTaskAwait
import cn.welverex.sbp.ui.widget.EditWithQuickView
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.utils.result
import cn.welverex.sbp.utils.withMultiPhotoView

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

/**
 * This route path must match the string that `lunch` passes to `build`, or navigation will not
 * find this screen.
 */
@Route(path = "/sbp/InspectCompleteProcessAty")
class InspectCompleteProcessAty : UploadBitmapActivity() {

    //region 变量
    private val sbpVm by lazy { Config.createSbpVm(this@InspectCompleteProcessAty) }
    /**
     * A missing extra gives an empty string here. `taskId` and `planName` below work the same way,
     * and `groupId` falls back to 0.
     */
    private val ticketSn by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }
    private val taskId by lazy { intent?.getStringExtra("task_id_key") ?: "" }
    private val planName by lazy { intent?.getStringExtra(PLAN_NAME_KEY) ?: "" }
    private val deviceInfo by lazy { intent?.getStringExtra(DEVICE_INFO_KEY) ?: "" }
    private val groupId by lazy { intent?.getIntExtra("group_id_key", 0) ?: 0 }
    /**
     * Both the intent default and the `lunch` default are true, so a caller that omits the flag is
     * treated as the host.
     */
    private val isHost by lazy { intent?.getBooleanExtra(IS_HOST_KEY, true) ?: true }

    /**
     * Holds the running submission coroutine, so a new submit or `onDestroy` can cancel it.
     */
    private var loadJob : Job? = null
    //endregion

    override fun setup() {
        setContentView(R.layout.sbp_activity_inspect_complete_process)
        val mTopbar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        val title = TextView(this)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        title.text = getString(R.string.sbp_the_processing)
        title.visibility = View.VISIBLE
        // The title can take up at most half the screen width. On a 1080 px wide screen that is
        // 540 px, and longer text is cut to one line with an ellipsis at the end.
        title.maxWidth = getScreenWidth() / 2
        title.ellipsize = TextUtils.TruncateAt.END
        title.maxLines = 1
        title.setTextColor(ContextCompat.getColor(this, R.color.c11))
        mTopbar.setCenterView(title)

        val left = QMUIAlphaImageButton(this)
        // The back button is a 40dp square. The 10dp padding on each side leaves 20dp for the
        // icon.
        val leftParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL)
        left.layoutParams = leftParams
        left.scaleType = ImageView.ScaleType.FIT_XY
        left.setImageResource(R.mipmap.navigation_back_white)
        left.setOnClickListener {
            finish()
        }
        val leftPadding = dp2px(10)
        left.setPadding(leftPadding, leftPadding, leftPadding, leftPadding)
        mTopbar.addLeftView(left, cn.welverex.lzm.common.R.id.left_back_icon)

        // 右侧按钮默认隐藏
        val right = QMUIAlphaTextView(this)
        right.setTextColor(ContextCompat.getColor(this, R.color.c11))
        right.text = ""
        right.visibility = View.GONE
        right.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        right.gravity = Gravity.CENTER_VERTICAL
        right.setOnClickListener { }
        mTopbar.addRightView(right, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If setting the colours throws, the error is printed and the rest of the setup still
        // runs.
        try {
            mTopbar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        val viewWrapper = QMUITopBarWrapper(left, title, right, mTopbar)

        // Opens the device list for this task and group. When the user comes back, `onStart`
        // refreshes the device text.
        findViewById<QMUIAlphaTextView>(R.id.tvDevice).setOnClickListener {
            InspectDeviceListAty.lunch(this, taskId, groupId)
        }
        findViewById<TextView>(R.id.tvPlan).text = planName
        findViewById<QMUIAlphaTextView>(R.id.tvDevice).text = deviceInfo
        findViewById<SbpBottomButton>(R.id.btnBottom).setBtnEnable(true)
        // Only the host sees the device row.
        findViewById<Group>(R.id.groupDevice).visibility = if (isHost) View.VISIBLE else View.GONE

        val mulPhotoView = findViewById<MultiPhotoView>(R.id.viewPhoto)
        val submitButton = findViewById<SbpBottomButton>(R.id.btnBottom)
        // 先上传所选图片，再提交处理结果
        withMultiPhotoView(mulPhotoView, submitButton) { success, uploadedImg, _ ->
            if (success) {
                submit(uploadedImg)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        refreshDeviceInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
    }

    fun submit(uploadedImg : String) {
        // Cancelling the previous job means only the latest submission keeps running.
        loadJob?.cancel()
        // `Main.immediate` keeps the view lookups and UI updates on the main thread, and starts
        // the work at once if the caller is already on it.
        loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {

            // The id comes from the string extra through `safe2Int`.
            val id = taskId.safe2Int()
            val content = findViewById<EditWithQuickView>(R.id.viewEdit).inputText

            // Collaborators and hosts submit through different calls, but both take the same id,
            // text and image arguments.
            val res = if (!isHost) {
                sbpVm.inspectCollaboratorHandleAwait(this@InspectCompleteProcessAty, id, content, uploadedImg)
            } else {
                sbpVm.inspectHandleTaskAwait(this@InspectCompleteProcessAty, id, content, uploadedImg)
            }
            // The loading state is cleared whether or not the request succeeded.
            disLoading()
            // `res.first` decides whether the result is handled, and `res.second` is the map that
            // `success` checks.
            if (res.first) {
                success(res.second)
            }
        }
    }

    private fun refreshDeviceInfo() {
        // The observer is tied to this activity's lifecycle, so updates stop once it is destroyed.
        val liveData = sbpVm.inspectTaskDetail(taskId)
        liveData.observe(this, Observer<Resource<InspectTaskDetailBean>>{
            when (it.state) {
                ResourceState.Success -> {
                    // Only the `Success` state changes the view. If `data` is null, the device
                    // text is set to null.
                    findViewById<QMUIAlphaTextView>(R.id.tvDevice).text = it.data?.deviceInfo
                }
            }
        })
    }

    companion object {

        private const val DEVICE_INFO_KEY = "device_info_key"
        private const val IS_HOST_KEY = "is_host_key"
        private const val PLAN_NAME_KEY = "plan_name_key"

        /**
         * Each extra key here must match the key its lazy property reads. `isHost` defaults to
         * true.
         */
        fun lunch(context: Context, ticketSn : String, taskId: String, planName : String,
                  deviceInfo : String,
                  groupId : Int, isHost : Boolean = true) {
            val postcard = ARouterUtil.getARouter().build("/sbp/InspectCompleteProcessAty")
            postcard.withString("ticket_sn_key", ticketSn)
                    .withString("task_id_key", taskId)
                    .withString(PLAN_NAME_KEY, planName)
                    .withString(DEVICE_INFO_KEY, deviceInfo)
                    .withInt("group_id_key", groupId)
                    .withBoolean(IS_HOST_KEY, isHost)
                    .navigation(context)
        }

    }

    /**
     * `result()` decides whether the returned map counts as a success. If it does not, a toast is
     * shown and the user stays on this screen.
     */
    private fun success(map : Map<String, Boolean>?) {

        val activity = this

        if (!map.result()) {
            activity.toast("数据出错，请稍后重试")
            return
        }

        TipManager.showQMUIDialog(
                activity,
                "提交成功",
                QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
                true,
                800
        ).setOnDismissListener {
            // If the activity is already finishing when the dialog closes, it does not navigate.
            if(activity.isFinishing) {
                return@setOnDismissListener
            }
            InspectDetailAty.lunch(activity, "", true)
        }
    }
}

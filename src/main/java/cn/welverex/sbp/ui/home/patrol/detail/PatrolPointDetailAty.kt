/*
 * Shows the details of one patrol point, opened through the router with a task id and a point id
 * passed as intent extras. loadData asks the view model for the details and observes the result,
 * switching the multi-status root between empty, content and error views. On success,
 * showContentView fills the text fields and the fault report list, then builds the status line.
 * The status line is a span built by changePatrolPointStatus; its tappable part opens a jump
 * dialog for status 3, or the photo browser for status 2 when photos exist. onNewIntent swaps in
 * the new intent and reloads, so the id getters always read the latest extras.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.patrol.SbpPatrolPointDetails
import cn.welverex.sbp.dialog.JumpPatrolDialog
import cn.welverex.sbp.service.vm.SbpPatrolVm
import cn.welverex.sbp.utils.initSbpLayout

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.sbp_activity_patrol_point_detail.*

/**
 * 描述：巡查点详情
 */
@Route(path = "/sbp/PatrolPointDetailAty")
class PatrolPointDetailAty : MultipleStatusBaseAty() {


    companion object {


        /**
         * 启动Activity
         *
         * @param context
         * @param taskId 任务id（task_id_key）
         * @param pointId 巡查点id（point_id_key）
         */
        fun launch(context: Context, taskId: String, pointId: String) {
            // The path must match the @Route annotation on this class, or navigation will not
            // reach this screen.
            val postcard: Postcard = ARouterUtil.getARouter()
                    .build("/sbp/PatrolPointDetailAty")
            // These keys must match the ones read by the taskId and pointId getters.
            postcard.withString("task_id_key", taskId)
            postcard.withString("point_id_key", pointId)
            postcard
                    .navigation(context)
        }
    }


    // Read from the current intent on each load, so a new intent's task and point are the ones
    // reloaded.
    private val taskId:String get() =
        intent?.getStringExtra("task_id_key")?:""
    // A missing extra or a null intent gives an empty string, and loadData still sends that empty
    // id to the view model.
    private val pointId:String get() =
        intent?.getStringExtra("point_id_key")?:""


    /**
     * 初始化多状态布局
     */
    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }


    // Created on first use in loadData and scoped to this activity through ViewModelProviders.
    private val mVm: SbpPatrolVm by lazy {
        ViewModelProviders.of(this).get(SbpPatrolVm::class.java)
    }

    /**
     * 故障上报列表
     */
    private val mWorkOrderAdapter by lazy {
        // The adapter is first accessed in showReportObstacleList, only when the list is not
        // empty. By then the RecyclerView already has its layout manager.
        WorkOrderAdapter().apply {
            bindToRecyclerView(rvReportList)
        }
    }

    /**
     * 收到新的Intent时重新加载数据
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Must run before the reload. Without it, the getters would still read the old intent's
        // ids.
        setIntent(intent)
        rootView.reLoadData(showLoading = true)
    }

    override fun loadData() {
        // The observer is tied to this activity's lifecycle, so LiveData stops delivering after
        // the activity is destroyed.
        mVm.patrolPointDetails(taskId,pointId).observe(this, Observer {
            // Any state other than Success or Failure leaves the layout as it is.
            when (it.state) {
                ResourceState.Success -> {
                    // A successful result with null data shows the empty view and stops, so
                    // nothing is filled in.
                    if (it.data == null) {
                        rootView.showEmpty(true)
                        return@Observer
                    } else {
                        rootView.showContent()
                    }

                    val data = it.data
                    // The local val lets the compiler treat the data as non-null for the call
                    // below.
                    if (data != null) {
                        showContentView(data)
                    }
                }
                ResourceState.Failure -> {
                    rootView.showError()
                }
                else -> {
                }
            }
        })
    }


    /**
     * 展示数据
     *
     */
    private fun showContentView(data: SbpPatrolPointDetails) {
        // A null status counts as 0. Status 2 shows the sign-in icon, and status 2 or higher shows
        // the signer and sign time. For example, status 3 shows the signer line but not the icon.
        if ((data.status?:0) == 2) {
            ivSignInStatus.visibility = View.VISIBLE
        }
        if ((data.status?:0) >= 2) {
            tvSingUserAndSignTime.visibility = View.VISIBLE
            // Kotlin string templates print a null signUser or signTime as the text "null".
            tvSingUserAndSignTime.text = "${data.signUser}  ${data.signTime}"
        }

        // A null or empty list hides both the heading and the RecyclerView.
        showReportObstacleList(data.reportObstacleList.isNullOrEmpty(), data)

        tvRouterName.text = data.routeName
        tvPointName.text = data.pointName
        tvPointCode.text = data.pointCode
        tvPosition.text = data.position
        tvBusinessTypeName.text = data.businessTypeName
        // A null or empty description is shown as the placeholder 暂无.
        tvDescribe.text = if (data.describe.isNullOrEmpty()) {
            "暂无"
        } else data.describe
        // Only statuses below 2 get colour c3 here; for other statuses the text colour is not set
        // here.
        if ((data.status?:0) < 2) {
            tvStatusName.setTextColor(ContextCompat.getColor(this, R.color.c3))
        }
        //显示巡检状态
        showCheckInStatus(data)
    }


    /**
     * 显示巡检状态名称，状态3附带可点击的"原因"，状态2有现场照片时附带可点击的"现场照片"
     */
    private fun showCheckInStatus(data: SbpPatrolPointDetails) {
        // For a status name "异常", the text is "异常 （原因）". end1 = 2 colours the name with c3. start2
        // = 4 and end2 = 6 cover only the two characters 原因, so the brackets are neither tappable
        // nor recoloured.
        if (data.status == 3) {
            // 点击"原因"弹出跳转弹窗
            val startText = "${data.statusName ?: ""} "
            val nickText = "（${"原因"}）"
            val finalText = StringBuffer().apply {
                append(startText)
                append(nickText)
            }
            val start1 = 0
            // With a null status name, startText is a single space and end1 is 0, so no characters
            // get the first colour.
            val end1 = data.statusName?.length ?: 0
            // indexOf returns the first match in the whole text, so these offsets point inside the
            // status name if that name contains 原因.
            val start2 = finalText.toString().indexOf("原因")
            val end2 = finalText.toString().indexOf("原因") + 2

            changePatrolPointStatus(
                    R.color.c3,
                    R.color.c1,
                    start1,
                    end1,
                    start2,
                    end2,
                    startText,
                    nickText
            ) {
                showJumpDialog(data)
            }
        } else if (data.status == 2){
            // 有现场照片时，点击"现场照片"查看大图
            if (data.scenePhoto.isNullOrEmpty()){
                tvStatusName.text = data.statusName
            } else {
                // For "已签到", startText has length 5, so the name span is 0 to 5 and the link span
                // is 5 to 9. The +4 equals the length of 现场照片.
                val startText = "${data.statusName ?: ""}  "
                val nickText = "现场照片"
                val start1 = 0
                val end1 = startText.length
                val start2 = startText.length
                val end2 = startText.length + 4
                changePatrolPointStatus(
                        R.color.c4,
                        R.color.c1,
                        start1,
                        end1,
                        start2,
                        end2,
                        startText,
                        nickText
                ) {
                    ImageBrowseActivity.launch(this, data.scenePhoto,0)
                }
            }
        } else {
            // 其他状态直接显示状态名称
            tvStatusName.text = data.statusName
        }

    }

    // 跳转弹窗
    private fun showJumpDialog(data: SbpPatrolPointDetails) {
        // A null jump message is passed as an empty string.
        val jumpDialog = JumpPatrolDialog(null, null, data.jumpMessage ?: "")
        jumpDialog.onClickListener = object : JumpPatrolDialog.OnClickListener {
            override fun confirm(jumpPatrolDialog: JumpPatrolDialog, jumpType: Int, jumpMessage: String) {
                //点击跳转 TODO
                jumpPatrolDialog.dismiss()
            }
        }
        jumpDialog.show(supportFragmentManager, JumpPatrolDialog.TAG)
    }




    // Joins startText and endText into one span string. The range [start1, end1) gets scolor. The
    // range [start2, end2) gets endColor and a click handler that calls clickListener. All offsets
    // index into the joined text, and setSpan throws if a range falls outside it.
    private fun changePatrolPointStatus(
            scolor: Int,
            endColor: Int,
            start1: Int,
            end1: Int,
            start2: Int,
            end2: Int,
            startText: String,
            endText: String,
            clickListener: () -> Unit
    ) {
        val builder = SpannableStringBuilder()
        builder.append(startText)
        builder.append(endText)
        val patrolExceptionClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickListener()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Keeps the default link styling from the superclass but removes the underline.
                ds.isUnderlineText = false
            }

        }
        val spanColor = ForegroundColorSpan(ContextCompat.getColor(this, scolor))
        val endCondition = ForegroundColorSpan(ContextCompat.getColor(this, endColor))
        builder.setSpan(spanColor, start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(patrolExceptionClick, start2, end2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(endCondition, start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tvStatusName.text = builder
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without it
        // the tap does nothing.
        tvStatusName.movementMethod =
                LinkMovementMethod.getInstance()
    }


    private fun showReportObstacleList(isEmpty: Boolean, data: SbpPatrolPointDetails) {
        if (isEmpty) {
            tvOrderException.visibility = View.GONE
            rvReportList.visibility = View.GONE
        } else {
            tvOrderException.visibility = View.VISIBLE
            rvReportList.visibility = View.VISIBLE
            // A new layout manager is set each time the list is shown. This happens before the
            // lazy adapter binds to the RecyclerView on the next line.
            rvReportList.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
            // The first access here creates the adapter and binds it to rvReportList.
            mWorkOrderAdapter.setNewData(data.reportObstacleList)
        }
    }


    // Builds the top bar by hand: a centred bold title, a back button that finishes the activity,
    // and an empty right-hand text view that stays hidden.
    override fun initView() {
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val context: Context = this
        // 标题
        val centerTitleTv = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.sbp_patrol_point_detail)
            visibility = View.VISIBLE
            // Caps the title at half the screen width, so a long title is ellipsized instead of
            // overlapping the side views.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(context, R.color.c11))
        }
        titleBar.setCenterView(centerTitleTv)
        // 返回按钮
        val backIconIv = QMUIAlphaImageButton(context).apply {
            val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                    dp2px(context, 40),
                    dp2px(context, 40)
            )
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            this.layoutParams = layoutParams
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener {
                finish()
            }
            val padding = dp2px(context, 10)
            setPadding(padding, padding, padding, padding)
        }
        // Uses the view ids from the common module's resources.
        titleBar.addLeftView(backIconIv, cn.welverex.lzm.common.R.id.left_back_icon)
        // 右侧文字按钮（隐藏）
        val searchTv = QMUIAlphaTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.c11))
            text = ""
            // Added to the bar but gone, so it takes no space and receives no taps.
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            )
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            gravity = Gravity.CENTER_VERTICAL

            setOnClickListener {
            }
            titleBar.addRightView(this, cn.welverex.lzm.common.R.id.top_bar_right_text, layoutParams)
        }

        // Any exception while colouring the bar or the status bar is printed and ignored, so the
        // rest of the setup still runs.
        try {
            val titleBarBg = R.color.c1
            val theme = R.color.c1
            titleBar.setBackgroundColor(ContextCompat.getColor(this, titleBarBg))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, theme))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        // Receives the back button, the title, the right text view and the bar; the instance is
        // not stored here.
        QMUITopBarWrapper(backIconIv, centerTitleTv, searchTv, titleBar)

    }

    /**
     * 布局
     */
    override fun getLayoutRes(): Int {
        // The views used above through synthetic properties come from this layout.
        return R.layout.sbp_activity_patrol_point_detail
    }
}

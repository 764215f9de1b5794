/*
 * Screen for creating a temporary patrol task. The user picks a project, then a route, then a
 * start time, plus patrol staff and optional auditors. Each pick opens another screen, and its
 * result comes back through onActivityResult, which stores the chosen entity or id and refreshes
 * the matching text views. The rest of the form is gated on those stored values: the route needs a
 * project, and the times need a route. Picking a different project clears the route and both
 * times. formSubmit checks the fields in a fixed order, then sends everything through SbpVm and
 * finishes the screen once the LiveData reports success.
 */
package cn.welverex.sbp.ui.home.patrol.temporary

import com.alibaba.android.arouter.facade.annotation.Route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.common.dialog.LzmTimePicker2Dialog
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.home.order.replaceContact
import cn.welverex.sbp.bean.temporary.TeamporaryProEntity
import cn.welverex.sbp.bean.temporary.TemporaryRouterEntity
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.home.patrol.detail.PatrolAssignUserAty
import cn.welverex.sbp.ui.widget.SbpBottomButton
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.android.synthetic.main.activity_sbp_tem_patrol_task_aty.*

/**
 * 临时巡更任务
 */
@Route(path = "/sbp/SbpTemPatrolTaskAty")
class SbpTemPatrolTaskAty : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Request codes for the four picker screens. They must stay distinct because
         * onActivityResult tells the results apart by code alone.
         */
        private const val TEM_REQUEST_PRO_CODE = 1
        private const val TEM_REQUEST_ROUTER_CODE = 2
        private const val USER_AUDIT_CODE = 4
        private const val USER_REQUEST_CODE = 3

        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/SbpTemPatrolTaskAty")
        }
    }

    // ViewModel scoped to this activity and created on first use in formSubmit.
    private val sbpVm: SbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }

    // Non-cancelable progress dialog. It is shown only after validation passes and is closed on
    // both Success and Failure.
    private val loadDialog: LoadingDialog by lazy {
        LoadingDialog(this, "提交中，请稍等...").apply {
            setCancel(false)
        }
    }
    // Last project returned by the project picker. Its buildingId and buildingName are what
    // formSubmit sends.
    private var teamporaryProEntity: TeamporaryProEntity? = null
    private var temporaryRouterEntity: TemporaryRouterEntity? = null
    // Selected patrol staff. It is handed to the picker as the current selection and rebuilt from
    // the picker's result. It must be non-empty to submit.
    private val userList = mutableListOf<TicketHandlerUserEntity>()
    // Selected auditors. They are picked like userList, but formSubmit does not require any.
    private val userAuditList = mutableListOf<TicketHandlerUserEntity>()
    // Stays empty until a project is picked. onClick and formSubmit test it for emptiness to gate
    // later steps.
    private var buildingProId = ""
    // Stays empty until a route is picked. It is cleared again when the project changes to one the
    // current route does not belong to.
    private var routerId = ""

    // Builds the custom top bar (centered title, back arrow, hidden right text) before wiring the
    // form in initView.
    override fun setup() {
        setContentView(R.layout.activity_sbp_tem_patrol_task_aty)
        /* 标题 */
        val qmTopBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val title = TextView(this).apply {//标题
            text = getString(R.string.sbp_patrol_tem_task)
            textSize = 18f
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            visibility = View.VISIBLE
            // Limits the title to half the screen width so long titles stay on one line with an
            // ellipsis.
            maxWidth = getScreenWidth(context) / 2
            // 设置单行显示
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(context, R.color.c11))
        }
        qmTopBar.setCenterView(title)
        //返回按钮
        val leftImageButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).also { it.addRule(RelativeLayout.CENTER_VERTICAL) }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener { finish() }
            setPadding(dp2px(context, 10), dp2px(context, 10), dp2px(context, 10), dp2px(context, 10))
        }
        qmTopBar.addLeftView(leftImageButton, cn.welverex.lzm.common.R.id.left_back_icon)
        // 右侧按钮
        val rightTV = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@SbpTemPatrolTaskAty, R.color.c11))
            text = ""
            // The right-side text is empty and hidden, and its click handler does nothing, so it
            // only reserves the slot in the bar.
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        }
        qmTopBar.addRightView(rightTV, cn.welverex.lzm.common.R.id.top_bar_right_text, RelativeLayout.LayoutParams(-2, -1).also {
            it.addRule(RelativeLayout.CENTER_VERTICAL)
            rightTV.gravity = Gravity.CENTER_VERTICAL
            rightTV.setOnClickListener {
            }
        })
        // Colour and status-bar calls are wrapped so that any exception is printed and setup still
        // continues.
        try {
            qmTopBar.setBackgroundColor(ContextCompat.getColor(this@SbpTemPatrolTaskAty, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))//透明状态栏
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)//状态栏白色字体
        // Gives the wrapper an onBackPressed handler for the left image, so leaving goes through
        // the confirmation dialog.
        QMUITopBarWrapper(leftImageButton, title, rightTV, qmTopBar).resetLeftImageOnClickListener {
            onBackPressed()
        }
        ///////////////////////////////////////////////////////////////////////////
        // 初始化view
        ///////////////////////////////////////////////////////////////////////////
        initView()
    }

    // Routes every picker field to onClick and the bottom button to formSubmit.
    private fun initView() {
        tvSubmit.setBtnEnable(true)
        tvProjectName.setOnClickListener(this)
        tvRouteTitle.setOnClickListener(this)
        tvStartTime.setOnClickListener(this)
        tvEndTime.setOnClickListener(this)
        tvUserName.setOnClickListener(this)
        tvAuditUser.setOnClickListener(this)
        tvSubmit.clickListener = View.OnClickListener {
            formSubmit()
        }


    }

    override fun onClick(v: View) {
        when (v.id) {
            // Always opens the project picker, passing the current id (empty on first use).
            R.id.tvProjectName -> {//请选择项目
                val proEntity = buildingProId
                if (proEntity != null) {
                    TemporaryProActivity.lunch(this, TEM_REQUEST_PRO_CODE, proEntity)
                }
            }
            R.id.tvRouteTitle -> {//巡更路线 请选择
                when {
                    buildingProId.isEmpty() -> {
                        toast("请先选择所属项目")
                    }
                    // Both ids are non-null Strings, so this branch runs whenever a project id
                    // exists. The route picker then gets the project id and the current route id,
                    // which may be empty.
                    buildingProId != null && routerId != null -> {
                        TemporaryRouteActivity.lunch(this, TEM_REQUEST_ROUTER_CODE, buildingProId!!, routerId!!)
                    }
                    else -> {
                        return
                    }
                }
            }
            // The start and end fields open the same picker, and that picker fills in both fields.
            R.id.tvStartTime -> {//巡查开始日期
                when {
                    routerId.isEmpty() || temporaryRouterEntity == null -> {
                        toast("请先选择巡更路线")
                        return
                    }
                    else -> {
                        selectTime()
                    }
                }
            }
            R.id.tvEndTime -> {// 巡查结束日期
                when {
                    routerId.isEmpty() || temporaryRouterEntity == null -> {
                        toast("请先选择巡更路线")
                        return
                    }
                    else -> {
                        selectTime()
                    }
                }
            }
            R.id.tvUserName -> {// 添加人员
                PatrolAssignUserAty.lunch(this, USER_REQUEST_CODE, "", userList, "sbp_patrol_tem")
            }
            R.id.tvAuditUser -> {// 请选择审核人
                PatrolAssignUserAty.lunch(this, USER_AUDIT_CODE, "", userAuditList, "sbp_patrol_audit")
            }
            else -> {
            }
        }
    }

    // The picked string becomes the start time. The end time is computed by TimeUtil from that
    // string, parsed as "yyyy-MM-dd HH:mm", and the route's duration. If the route has no
    // duration, the end text is set to null.
    private fun selectTime() {
        val clerkPickerDialog = LzmTimePicker2Dialog(this) {
            tvStartTime.text = it
            tvEndTime.text = temporaryRouterEntity?.duration?.let { duration -> TimeUtil.formatDataAccurateMinute(TimeUtil.dataForTime(it, "yyyy-MM-dd HH:mm", duration)) }
        }
        clerkPickerDialog.show()
    }


    // "继续" calls the default back handling and closes the screen. "留在本页" only dismisses the
    // dialog.
    override fun onBackPressed() {
        TipManager.showDialog(this,
                getString(R.string.dialog_tip_title), "你要放弃创建任务吗", "继续", { dialog, which ->
            super.onBackPressed()
        }, "留在本页", { dialog, which -> dialog.dismiss() })
    }

    // Checks name, project, route, start, end and staff in that order. The first missing one shows
    // its toast and returns before the dialog or network call. Nullable project and route fields
    // are sent through toString. tvTemTime's display text, for example "30分钟", is sent as shown.
    fun formSubmit() {
        when {
            etName.text.isNullOrEmpty() -> {
                toast("请输入计划名称")
                return
            }
            buildingProId.isNullOrEmpty() -> {
                toast("请选择所属项目")
                return
            }
            routerId.isNullOrEmpty() || temporaryRouterEntity == null -> {
                toast("请选择巡更路线")
                return
            }
            tvStartTime.text.isNullOrEmpty() -> {
                toast("请选择巡更时间")
                return
            }
            tvEndTime.text.isNullOrEmpty() -> {
                toast("请选择巡更时间")
                return
            }
            userList.isNullOrEmpty() -> {
                toast("请选择巡更人员")
                return
            }
            else -> {
                loadDialog.show()
            }
        }
        sbpVm.formTemporarySubmit(etName.text.toString(),
                teamporaryProEntity?.buildingId.toString(), teamporaryProEntity?.buildingName.toString(),
                temporaryRouterEntity?.routeId.toString(), tvStartTime.text.toString(), tvEndTime.text.toString(), tvTemTime.text.toString(),
                etDescribe.text.toString(), userList, userAuditList).observe(this, Observer {
            // Success closes the dialog, shows a toast and finishes. Failure only closes the
            // dialog, leaving the form filled in for a retry. Any other state is ignored.
            when (it.state) {
                ResourceState.Success -> {
                    loadDialog.close()
                    TipManager.statusSuccessToast(this, "保存成功")
                    finish()
                }
                ResourceState.Failure -> {
                    loadDialog.close()
                }
                else -> {
                    return@Observer
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are dropped, so the previous selection and texts stay as they
        // were.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            TEM_REQUEST_PRO_CODE -> {//请选择项目返回
                teamporaryProEntity = data?.getSerializableExtra("proBean") as? TeamporaryProEntity
                tvProjectName.text = teamporaryProEntity?.buildingName
                // Keeps the route and times only when the new project has the same buildingId as
                // the current route. For example, reselecting building A keeps A's route, while
                // switching to B clears the route, duration and both times.
                if (temporaryRouterEntity == null || temporaryRouterEntity?.buildingId.toString() != teamporaryProEntity?.buildingId.toString()) {
                    temporaryRouterEntity = null
                    tvRouteTitle.text = ""
                    tvTemTime.text = ""
                    routerId = ""
                    tvStartTime.text = ""
                    tvEndTime.text = ""
                }
                buildingProId = teamporaryProEntity?.buildingId.toString()
            }
            TEM_REQUEST_ROUTER_CODE -> {//请选择巡更路线返回
                // The route picker returns its entity under the same "proBean" key as the project
                // picker.
                temporaryRouterEntity = data?.getSerializableExtra("proBean") as? TemporaryRouterEntity
                // An isSort of 0 shows 无序. Any other value, including null, shows 有序.
                val type = if (temporaryRouterEntity?.isSort == 0) {//1有序 0无序
                    "无序"
                } else "有序"
                // For example, route "East" with duration 30 and isSort 0 shows "East  (30分钟/无序)".
                tvRouteTitle.text = "${temporaryRouterEntity?.routeName}  (${temporaryRouterEntity?.duration}分钟/$type)"
                tvTemTime.text = "${temporaryRouterEntity?.duration}分钟"
                routerId = temporaryRouterEntity?.routeId.toString()
                // Times are cleared because the end time depends on the new route's duration.
                tvStartTime.text = ""
                tvEndTime.text = ""
            }
            USER_REQUEST_CODE -> {//请选择巡更人员
                val user = data?.getStringExtra("handle_user_list_key")
                // The picker returns the selection as a single string, which the replaceContact
                // extension uses to update the list in place. Users without a realname are then
                // left out of the displayed names.
                userList.replaceContact(user)
                setValue(userList.mapNotNull { it.realname }, tvUserName, tvUserNum)
            }
            USER_AUDIT_CODE -> {//请选择审核人
                val user = data?.getStringExtra("handle_user_list_key")
                userAuditList.replaceContact(user)
                setValue(userAuditList.mapNotNull { it.realname }, tvAuditUser, tvUserAuditNum)
            }
        }
    }

    // Joins names with "/" and shows the count, so ["A","B"] gives "A/B" and "(2人)". An empty list
    // blanks both views.
    fun setValue(list: List<String>, textName: TextView, textNum: TextView) {
        textName.text = list.joinToString("/")
        val size = list.size
        textNum.text = if (size > 0) "(${size}人)" else ""
    }
}

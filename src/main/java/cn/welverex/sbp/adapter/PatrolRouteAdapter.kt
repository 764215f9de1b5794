/*
 * Binds each patrol point of a route list into a list row, choosing colours, visibility and button
 * labels from the point's own status and from the task-level record passed to setPatrolData.
 * convert maps the point to a ViewStatus through getViewStatus, restyles the row with
 * changeViewStatus only when the task record is set, then fills the texts and wires the click
 * handlers. Row taps and quick-report taps open other screens directly after a network check.
 * Check-in and skip taps are handed to the host through the two listener interfaces. The task
 * record is read on every bind, so rows bound before setPatrolData is called skip the restyling
 * step.
 */
package cn.welverex.sbp.adapter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.onSafeClick
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.patrol.Patrol
import cn.welverex.sbp.bean.home.patrol.SbpPatrolTaskRouterList
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.safe2Int
import cn.welverex.sbp.ui.home.order.SbpCreateOrderAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolPointDetailAty

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 巡检-路线清单适配器
 */
class PatrolRouteAdapter(private val taskId: String = "") : BaseQuickAdapter<Patrol, BaseViewHolder>(R.layout.sbp_item_router_list) {

    /**
     * Task-level record whose status and role decide how every row is styled; it stays null until
     * setPatrolData is called.
     */
    private var patrolData: SbpPatrolTaskRouterList? = null
    var onCheckInClickListener: OnCheckInClickListener? = null
    var onJumpClickListener: OnJumpClickListener? = null

    /**
     * Only stores the record; rows already on screen keep their old styling until they are bound
     * again.
     */
    fun setPatrolData(data: SbpPatrolTaskRouterList) {
        this.patrolData = data
    }

    /**
     * -1 means no check-in tap yet. The getter then falls back to the first row's pointId, or -1
     * when the list is empty. For example, with a first row of pointId 7, it reads 7 before any
     * tap. An explicit null is returned as is.
     */
    var clickItemPointId: Int? = -1
        get() {
            // The null check comes first, so a field set to null from a point without an id is not
            // replaced by the fallback.
            if (field != null && field == -1) {
                return data.getOrNull(0)?.pointId ?: -1
            }
            return field
        }

    /**
     * The point now being patrolled (status 1), or null when there is none.
     */
    fun getStartSbpPoint(): Patrol? = data.firstOrNull { it.status == 1 }

    override fun convert(helper: BaseViewHolder, item: Patrol) {
        // This runs even when patrolData is null, and it may rewrite item.status as a side effect.
        val statusStyle = getViewStatus(patrolData, item)
        // Without the task record none of the styling below runs, so recycled views keep whatever
        // visibility and colours their previous row left.
        if (this.patrolData != null) {
            changeViewStatus(patrolData!!, statusStyle, item, helper)
        }

        helper.setText(R.id.tvRouterTitle, item.pointName)
        // Shows the item's id as the row number, not its position in the list.
        helper.setText(R.id.tvIndex, "${item.id}")// 序号
        helper.setText(R.id.tvRouterList, "位置：${item.position}")
        helper.setText(R.id.tvCheckTime, "签到时间：${item.checkedTime} (${item.operator})")

        initClickListener(helper, item)
    }

    /**
     * 判断视图的展示状态
     */
    private fun getViewStatus(data: SbpPatrolTaskRouterList?, item: Patrol): ViewStatus {
        // Unless the task status is 4, a point in status 1 is downgraded to 0 in the model itself.
        // This also applies when the record is null. After such rows are bound, getStartSbpPoint
        // no longer finds them.
        if (data?.status != 4) {
            if (item.status == 1) {
                item.status = 0
            }
        }
        // Unknown statuses fall back to the not-activated look, the same as 0.
        return when (item.status) {
            0 -> ViewStatus.NoActivatedStyle
            1 -> ViewStatus.NoSignStyle
            2 -> ViewStatus.SignedStyle
            3 -> ViewStatus.SkipStyle
            else -> ViewStatus.NoActivatedStyle
        }
    }

    /**
     * 初始化监听
     */
    private fun initClickListener(helper: BaseViewHolder, item: Patrol) {
        // 查看场景图片
        helper.getView<View>(R.id.tvSceneImg).onSafeClick {
            (it.context as? Activity)?.let { ac -> ImageBrowseActivity.launch(ac, item.scenePhoto, 0) }
        }
        // 点击打开详情
        helper.itemView.onSafeClick {

            // mContext is the adapter's context, so the check does not depend on the tapped view.
            if (!AppUtils.isNetworkConnected(mContext)) {
                TipManager.showToast(mContext, "手机网络异常，暂不支持该操作")
            } else {
                // A point without an id opens the detail screen with an empty id string rather
                // than failing.
                val id = item.pointId?.toString() ?: ""
                PatrolPointDetailAty.launch(mContext, taskId, id)
            }
        }
        // 快捷报障
        helper.getView<View>(R.id.tvFeedbackQuestions).onSafeClick {
            // The quick report needs an Activity to launch from; otherwise the tap does nothing.
            if (mContext is Activity) {

                // Project 15 is refused here before the network check is reached.
                if (Config.lastProjectId == 15) {
                    TipManager.showToast(mContext, "暂无该功能权限")
                } else {
                    if (!AppUtils.isNetworkConnected(mContext)) {
                        TipManager.showToast(mContext, "手机网络异常，暂不支持该操作")
                    } else {
                        SbpCreateOrderAty.lunch(mContext as Activity, "", "", "", "",
                                false,
                                "sbp_patrol",
                                taskId.safe2Int(),
                                item.pointId)
                    }
                }
            }
        }
        // 打卡签到
        helper.getView<View>(R.id.tvRight).onSafeClick {
            // The tapped point is recorded before the host is notified, so the listener can
            // already read clickItemPointId.
            clickItemPointId = item.pointId
            onCheckInClickListener?.checkIn(item.signType, item.pointId, item)
        }
        // 点击签到异常跳转到详情
        helper.getView<View>(R.id.tvJump).onSafeClick(1200L) {
            // Unlike the other buttons, this one passes 1200L to onSafeClick instead of relying on
            // its default. The point id is handed over as a string.
            onJumpClickListener?.jump(item.pointId.toString(), item)
        }

    }

    /**
     * 改变视图样式
     */
    private fun changeViewStatus(patrol: SbpPatrolTaskRouterList,
                                 viewStatus: ViewStatus,
                                 item: Patrol,
                                 helper: BaseViewHolder) {

        // Rows are recycled, so the divider is reset to visible first. Each branch below then sets
        // its own visibility.
        helper.getView<View>(R.id.viewLine).visibility = VISIBLE
        // 未激活
        if (viewStatus == ViewStatus.NoActivatedStyle) {
            // 标题颜色
            helper.setTextColor(R.id.tvRouterTitle, ContextCompat.getColor(mContext, R.color.c12))
            // 隐藏签到时间
            helper.getView<View>(R.id.tvCheckTime).visibility = GONE
            // 序号颜色
            helper.setTextColor(R.id.tvIndex, ContextCompat.getColor(mContext, R.color.c12))
            // 序号背景颜色
            (helper.getView<View>(R.id.tvIndex).background as GradientDrawable).setColor(ContextCompat.getColor(mContext, R.color.c8))
            // 竖线
            helper.getView<View>(R.id.viewLine2).visibility = INVISIBLE
            // 隐藏签到异常
            helper.getView<View>(R.id.tvJump).visibility = GONE
            // 隐藏签到异常，快捷报障
            helper.getView<View>(R.id.llPatrolStatusContainer).visibility = GONE
            //打卡按钮标签
            helper.getView<View>(R.id.tvRight).visibility = GONE
            // 隐藏打卡标志
            helper.getView<View>(R.id.ivSignIn).visibility = GONE
            // 隐藏横线
            helper.getView<View>(R.id.viewLine).visibility = GONE

        } else if (viewStatus == ViewStatus.NoSignStyle) {// 没签到
            // 标题颜色
            helper.setTextColor(R.id.tvRouterTitle, ContextCompat.getColor(mContext, R.color.c1))
            // 显示签到按钮
            helper.getView<View>(R.id.tvRight).visibility = VISIBLE
            // 序号颜色
            helper.setTextColor(R.id.tvIndex, ContextCompat.getColor(mContext, R.color.c11))
            // 序号背景颜色
            (helper.getView<View>(R.id.tvIndex).background as GradientDrawable).setColor(ContextCompat.getColor(mContext, R.color.c1))
            // 显示签到异常，快捷报障
            helper.getView<View>(R.id.llPatrolStatusContainer).visibility = VISIBLE
            // 竖线
            helper.getView<View>(R.id.viewLine2).visibility = VISIBLE
            // 快捷报障文字
            helper.setText(R.id.tvFeedbackQuestions, "快捷报障")
            // 显示签到异常
            helper.getView<View>(R.id.tvJump).visibility = VISIBLE
            // "跳过"样式
            signInException(helper.getView(R.id.tvJump))
            // 隐藏签到时间
            helper.getView<View>(R.id.tvCheckTime).visibility = GONE
            // 隐藏打卡标志
            helper.getView<View>(R.id.ivSignIn).visibility = GONE
            // 显示横线
            helper.getView<View>(R.id.viewLine).visibility = VISIBLE
            // 当前负责人显示签到异常，反之则隐藏签到异常
            if (isRoleManager(patrol)) {
                // This overrides the visibility set just above. Only a manager role on a task in
                // status 4 keeps the skip button and the status container. In practice this branch
                // is reached only when the task status is already 4, because getViewStatus
                // downgrades status 1 otherwise.
                helper.getView<View>(R.id.tvJump).visibility = VISIBLE
                helper.getView<View>(R.id.llPatrolStatusContainer).visibility = VISIBLE
            } else {
                helper.getView<View>(R.id.tvJump).visibility = GONE
                helper.getView<View>(R.id.llPatrolStatusContainer).visibility = GONE
            }

        } else if (viewStatus == ViewStatus.SignedStyle) {// 已签到，隐藏签到异常
            // 竖线
            helper.getView<View>(R.id.viewLine2).visibility = VISIBLE
            // 标题颜色
            helper.setTextColor(R.id.tvRouterTitle, ContextCompat.getColor(mContext, R.color.c12))
            // This is provisional; the role check further down may hide the container again.
            helper.getView<View>(R.id.llPatrolStatusContainer).visibility = VISIBLE
            // 序号颜色
            helper.setTextColor(R.id.tvIndex, ContextCompat.getColor(mContext, R.color.c12))
            // 序号背景颜色
            (helper.getView<View>(R.id.tvIndex).background as GradientDrawable).setColor(ContextCompat.getColor(mContext, R.color.c8))
            // 隐藏签到按钮
            helper.getView<View>(R.id.tvRight).visibility = GONE
            //底线
            helper.getView<View>(R.id.viewLine).visibility = GONE
            // 签到时间
            helper.getView<View>(R.id.tvCheckTime).visibility = VISIBLE
            // 隐藏签到异常
            helper.getView<View>(R.id.tvJump).visibility = GONE
            //  快捷报障
            helper.setText(R.id.tvFeedbackQuestions, "快捷报障")
            // "跳过"样式
            signInException(helper.getView(R.id.tvJump))
            // 当前已签到，如果是本地签到，则不显示打卡标志
            if (item.signlLocalFlag == 1) {
                // A point with the local-sign flag set to 1 hides the check-in mark even though it
                // is signed.
                helper.getView<View>(R.id.ivSignIn).visibility = GONE
            } else {
                helper.getView<View>(R.id.ivSignIn).visibility = VISIBLE
            }
            // 当前负责人显示快捷报障，反之则隐藏
            if (isRoleManager(patrol)) {
                // Non-managers also lose the vertical line, made INVISIBLE so the row keeps its
                // width.
                helper.getView<View>(R.id.llPatrolStatusContainer).visibility = VISIBLE
            } else {
                helper.getView<View>(R.id.viewLine2).visibility = INVISIBLE
                helper.getView<View>(R.id.llPatrolStatusContainer).visibility = GONE
            }
        } else if (viewStatus == ViewStatus.SkipStyle) {// 跳过状态
            // 标题颜色
            helper.setTextColor(R.id.tvRouterTitle, ContextCompat.getColor(mContext, R.color.c12))
            // 竖线
            helper.getView<View>(R.id.viewLine2).visibility = VISIBLE
            // 异常按钮样式
            helper.getView<View>(R.id.llPatrolStatusContainer).visibility = VISIBLE
            // 序号颜色
            helper.setTextColor(R.id.tvIndex, ContextCompat.getColor(mContext, R.color.c12))
            // 序号背景颜色
            (helper.getView<View>(R.id.tvIndex).background as GradientDrawable).setColor(ContextCompat.getColor(mContext, R.color.c8))
            // 隐藏签到按钮
            helper.getView<View>(R.id.tvRight).visibility = GONE
            //底线
            helper.getView<View>(R.id.viewLine).visibility = GONE
            // 签到时间
            helper.getView<View>(R.id.tvCheckTime).visibility = VISIBLE
            // 显示签到异常
            helper.getView<View>(R.id.tvJump).visibility = VISIBLE
            //  不显示打卡标志
            helper.getView<View>(R.id.ivSignIn).visibility = GONE
            //  快捷报障
            helper.setText(R.id.tvFeedbackQuestions, "快捷报障")
            // "签到跳过"样式
            signInException(helper.getView(R.id.tvJump), true)
            // 当前负责人显示签到异常，反之则隐藏签到异常
            if (isRoleManager(patrol)) {
                // Same role rule as the signed style: only managers keep the status container, and
                // others also lose the vertical line.
                helper.getView<View>(R.id.llPatrolStatusContainer).visibility = VISIBLE
            } else {
                helper.getView<View>(R.id.viewLine2).visibility = INVISIBLE
                helper.getView<View>(R.id.llPatrolStatusContainer).visibility = GONE
            }
        }

        // Any other signType leaves the button text from the row previously bound to this recycled
        // view.
        when (item.signType) {
            1 -> {
                helper.setText(R.id.tvRight, "NFC签到")
            }
            2 -> {
                helper.setText(R.id.tvRight, "手动签到")
            }
            3 -> {
                helper.setText(R.id.tvRight, "扫码签到")
            }
        }
        // The scene-photo link needs both takePicture 1 and a non-empty photo. Values other than 0
        // or 1 leave the visibility unchanged.
        when (item.takePicture) {
            1 -> {
                if (item.scenePhoto.isNullOrEmpty()) {
                    helper.getView<View>(R.id.tvSceneImg).visibility = GONE
                } else {
                    helper.getView<View>(R.id.tvSceneImg).visibility = VISIBLE
                }
            }
            0 -> helper.getView<View>(R.id.tvSceneImg).visibility = GONE
        }
    }

    /**
     * 是否是当前负责人
     */
    private fun isRoleManager(patrol: SbpPatrolTaskRouterList): Boolean {
        // Both conditions must hold. Roles 3 or 4 on a task in any status other than 4 count as
        // non-managers.
        return (patrol.role == 3 || patrol.role == 4) && patrol.status == 4
    }

    /**
     * 签到跳过样式
     */
    private fun signInException(textView: TextView, isException: Boolean = false) {
        // Called with true only for the skip style; the other two calls use the plain "跳过" look.
        if (isException) {
            textView.text = "签到跳过"
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.c3))
            val drawable = mContext.resources.getDrawable(R.mipmap.sbp_lzm_wg_qdtg)
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first or the icon would not appear.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            textView.setCompoundDrawables(null, null, drawable, null)
        } else {
            textView.text = "跳过"
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.c6))
            // Clears any icon left on a recycled view by an earlier skipped row.
            textView.setCompoundDrawables(null, null, null, null)
        }
    }

    interface OnCheckInClickListener {
        /**
         * Receives the point's signType so the host can pick NFC, manual or scan check-in (1, 2 or
         * 3 in the labels above).
         */
        fun checkIn(signType: Int, pointId: Int, item: Patrol)
    }

    interface OnJumpClickListener {
        /**
         * The point id arrives as a string, built with toString on the point's id.
         */
        fun jump(pointId: String, item: Patrol)
    }


}

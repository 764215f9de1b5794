/*
 * Header view that inflates its layout into itself and fills it from either a patrol task or an
 * inspection task. Each bind stores its bean, which the copy button later reads to copy that
 * task's serial number. Patrol binding shows task type and a status icon; inspection binding hides
 * them.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import cn.welverex.lzm.common.util.AppUtils.copyClip
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.InspectTaskDetailBean
import cn.welverex.sbp.bean.home.patrol.PatrolTaskInfoBean
import cn.welverex.sbp.bean.home.patrol.getStatusIcon
import cn.welverex.sbp.utils.setOrderStatus

import kotlinx.android.synthetic.main.sbp_layout_patrol_detail_header.view.*

/**
 *  巡更详情头部View
 *
 */
class PatrolDetailHeaderView(context: Context, attr: AttributeSet? = null) :
    ConstraintLayout(context, attr) {
    // Read by the copy listener; once set, never cleared, so a null bind keeps the earlier bean.
    private var bean: PatrolTaskInfoBean? = null
    private var inspectBean: InspectTaskDetailBean? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Attaching to this view lets the synthetic accessors such as tvCopy resolve right after
        // inflation.
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_patrol_detail_header, this, true)
        tvCopy.setOnClickListener {
            bean?.let { copyClip(context, data = it.orderSn, name = "工单编号") }
            // If both beans were bound, both copies run and the inspection number is copied last.
            inspectBean?.let { t ->
                t.taskSn?.let { sn ->
                    copyClip(context, data = sn, name = "工单编号")
                }
            }
        }
    }

    // Returns the bean, or null, leaving the view untouched, when given null.
    fun bind(b: PatrolTaskInfoBean?) = b?.also {
        this.bean = b
        tvStatus.text = it.statusName
        tvStatus.setOrderStatus(it.status)
        tvRoute.text = it.planName
        tvProject.text = it.buildingName
        tvSerialValue.text = it.orderSn
        tvRouteTitle.text = "巡更计划"

        tvTaskType.visibility = View.VISIBLE
        tvTaskTxt.visibility = View.VISIBLE
        // Type 0 is shown as scheduled; any other value is shown as temporary.
        tvTaskTxt.text = if (it.taskType == 0) "定时任务" else "临时任务"

        val icon = it.getStatusIcon(context)
        ivStatus.visibility = if (icon == null) GONE else VISIBLE
        ivStatus.setImageDrawable(icon)
    }

    fun bind(b: InspectTaskDetailBean?) = b?.also {
        this.inspectBean = b
        tvStatus.text = it.statusName
        // A missing status is treated as 0.
        tvStatus.setOrderStatus(it.status ?: 0 )
        tvRoute.text = it.planName
        tvProject.text = it.buildingName
        tvSerialValue.text = it.taskSn ?: ""
        // Hidden explicitly because an earlier patrol bind may have shown these.
        ivStatus.visibility = GONE
        tvTaskType.visibility = GONE
        tvTaskTxt.visibility = GONE
        tvRouteTitle.text = "所属计划"
    }

}

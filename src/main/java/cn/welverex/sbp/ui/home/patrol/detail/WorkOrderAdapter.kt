/*
 * Binds each ReportObstacle to a work-order row that shows its order number and process name. The
 * row's copy control puts the order number on the clipboard.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.view.View
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.onSafeClick
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.patrol.ReportObstacle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class WorkOrderAdapter :
    BaseQuickAdapter<ReportObstacle, BaseViewHolder>(R.layout.sbp_item_patrol_point_details) {

    override fun convert(helper: BaseViewHolder, item: ReportObstacle?) {
        // A null item or orderSn shows here as the text "null", while a null process name below
        // falls back to an empty string.
        helper.setText(R.id.tvOrderSn,item?.orderSn.toString())
        helper.setText(R.id.tvProcessDefinitionName,item?.processDefinitionName?:"")
        helper.getView<View>(R.id.tvCopy).onSafeClick {
            // 第二个参数使用默认值
            AppUtils.copyClip(mContext, data = item?.orderSn.toString(), name = "工单编号")
        }
    }
}

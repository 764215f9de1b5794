/*
 * Header of a ticket detail screen. init inflates its layout into itself and wires the copy
 * button, and bind then fills the avatar, name, status, serial number and creation time. The bound
 * order is kept so the copy button copies the serial of whichever order was bound last. Before any
 * bind, tapping copy does nothing. The separate status argument, not order.status, decides whether
 * the status image is shown.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketDetailBean
import cn.welverex.sbp.bean.mine.TicketUserInfo
import cn.welverex.sbp.utils.setOrderStatus
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * @description 工单详情头
 * @file OrderDetailHeaderView
 */
class OrderDetailHeaderView constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {
    private var order: TicketDetailBean? = null

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_order_detail_header, this, true)

        findViewById<QMUIAlphaTextView>(R.id.tvCopy).setOnClickListener {
            order?.let {
                AppUtils.copyClip(context, data = it.ticketSn, name = "工单编号")
            }
        }
    }

    fun bind(
        userInfo: TicketUserInfo?,
        order: TicketDetailBean,
        submitTime: String?,
        status: Int?,
    ) {
        // Stored for the copy click listener set up in init, which reads it at click time.
        this.order = order
        findViewById<SbpHeaderView>(R.id.viewHeader).bind(userInfo?.avatar, userInfo?.realname)
        findViewById<TextView>(R.id.tvName).text = userInfo?.realname
        findViewById<TextView>(R.id.tvStatus).text = order.statusName
        findViewById<TextView>(R.id.tvStatus).setOrderStatus(order.status)
        findViewById<TextView>(R.id.tvSerialValue).text = order.ticketSn
        findViewById<TextView>(R.id.tvTimeValue).text = TimeUtil.formatDateYMDMDot(order.createdAt)

        // Only status 92 shows the image. Any other value, null included, sets it to GONE, so a
        // rebind clears an image left from an earlier call.
        if (status == 92) {
            findViewById<ImageView>(R.id.ivStatus).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivStatus).setImageResource(R.mipmap.lzm_wg_xq_ycx)
        } else
            findViewById<ImageView>(R.id.ivStatus).visibility = View.GONE
    }
}

/*
 * Binds ParkActivity entries to cards showing the cover, a status label, the title, like and view
 * counts, and an attendance figure shown for one activity type. A tap on vi_act_info opens the
 * activity detail. Left and right margins are recomputed for each position, so the first card gets
 * a wider leading edge.
 */
package cn.welverex.lzm.connector.menu.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.ParkActivity
import cn.welverex.lzm.connector.route.RouterJumpUtil
import coil.Coil
import coil.request.ImageRequest
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class ParkActivityAdapter(val context: Context, var activityList: List<ParkActivity>)
    : CommonAdapter<ParkActivity>(context, R.layout.connector_item_park_activity_layout, activityList) {
    override fun convert(holder: ViewHolder, discoveryEntity: ParkActivity, position: Int) {
        val actImageIv = holder.getView<ImageView>(R.id.act_img_iv)
        Coil.imageLoader(actImageIv.context).enqueue(
                ImageRequest.Builder(actImageIv.context).data(discoveryEntity.coverImg).target(actImageIv).build())

        val actInfoStatusTV: TextView = holder.getView(R.id.act_info_status_tv)
        // Status codes 0, 1, 2, 3 and 10 each set a label. The selected flag is true only for 0
        // and 3, so the label's selected-state styling marks invalid and ended activities. Any
        // other code leaves the text and selection that the recycled view already had.
        when (discoveryEntity.status) {
            0 -> {
                actInfoStatusTV.text = "无效"
                actInfoStatusTV.isSelected = true
            }
            1 -> {
                actInfoStatusTV.text = "未开始"
                actInfoStatusTV.isSelected = false
            }
            2 -> {
                actInfoStatusTV.text = "进行中"
                actInfoStatusTV.isSelected = false
            }
            3 -> {
                actInfoStatusTV.text = "已结束"
                actInfoStatusTV.isSelected = true
            }
            10 -> {
                actInfoStatusTV.text = "报名中"
                actInfoStatusTV.isSelected = false
            }
        }
        holder.setText(R.id.act_info_title_tv, discoveryEntity.title)
        holder.setText(R.id.act_info_attend_tv, discoveryEntity.attendNum.toString())
        // The attendance count is shown only when type is 2.
        ViewUtil.visibility(holder.getView(R.id.act_info_attend_tv), discoveryEntity.type == 2)
        when (discoveryEntity.type) {
            1 -> {
                holder.setText(R.id.act_info_comment_tv, discoveryEntity.count.toString())
            }
            else -> {
                holder.setText(R.id.act_info_comment_tv, discoveryEntity.count.toString())
            }
        }
        holder.setText(R.id.act_info_like_tv, discoveryEntity.likeNum.toString())
        holder.setText(R.id.act_info_view_tv, discoveryEntity.viewNum.toString())

        holder.setOnClickListener(R.id.vi_act_info, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A nonzero id is used as the jump target; when id is 0, actId is used instead.
                RouterJumpUtil.onJump(context, RouterJumpUtil.ACTIVITY_DETAIL, JumpEntity(RouterJumpUtil.ACTIVITY_DETAIL,
                        if (discoveryEntity.id != 0) discoveryEntity.id else discoveryEntity.actId))
            }
        }) //设置点击事件
        val itemView: View = holder.itemView
        val layoutParams: ViewGroup.LayoutParams = itemView.layoutParams
        val lp = layoutParams as RecyclerView.LayoutParams
        val dp_5: Int = QMUIDisplayHelper.dp2px(mContext, 5)
        // With dp_5 equal to 5dp in pixels, the first item gets 10dp on the left and 5dp on the
        // right, and every other item gets 5dp on each side, so adjacent cards sit 10dp apart.
        when (position) {
            0 -> {
                lp.setMargins(dp_5 * 2, 0, dp_5, 0)
            }
            else -> {
                lp.setMargins(dp_5, 0, dp_5, 0)
            }
        }
        // Reassigning the params makes the changed margins take effect on the recycled view.
        itemView.layoutParams = lp
    }
}

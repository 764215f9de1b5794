/*
 * Looks up the six views a message row binds once, when the holder is built, so a recycled row
 * only needs its content set.
 */
package cn.welverex.lzm.user.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.user.R

/**
 * A message row: time, title, content, picture, and the order number of order messages.
 */
class MsgItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvTime: TextView = view.findViewById(R.id.tvTime)
    val tvMsgTitle: TextView = view.findViewById(R.id.tvMsgTitle)
    val tvMsgContent: TextView = view.findViewById(R.id.tvMsgContent)
    val ivMsgImg: ImageView = view.findViewById(R.id.ivMsgImg)
    val llOrderId: LinearLayout = view.findViewById(R.id.llOrderId)
    val tvOrderId: TextView = view.findViewById(R.id.tvOrderId)
}

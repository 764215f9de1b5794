/*
 * Binds a list of push messages into RecyclerView rows, each showing a time, title and content, an
 * order number row for some message kinds, and an optional image. setData swaps the whole list and
 * rebinds every row. onBindViewHolder reads the item at its position and attaches a ClickListener
 * holding that position and message, which forwards clicks to the OnItemClickListener given last
 * to setListener. Images load through the shared Coil loader from a local file or a URL; a row
 * with no image gets a placeholder resource.
 */
package cn.welverex.lzm.user.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.viewholder.MsgItemHolder
import coil.request.ImageRequest
import java.io.File

class MsgListAdapter : RecyclerView.Adapter<MsgItemHolder> {

    /**
     * Assigned as given, not copied; getItemCount and onBindViewHolder both read it, so a caller
     * that changes it must call setData afterwards.
     */
    private var pushMessages: List<PushMessage>
    private val context: Context
    private val inflater: LayoutInflater
    /**
     * Nullable; ClickListener uses a safe call, so clicks before setListener, or after it is given
     * null, do nothing.
     */
    private var listener: OnItemClickListener? = null

    constructor(context: Context) {
        this.context = context
        inflater = LayoutInflater.from(context)
        pushMessages = ArrayList()
    }

    constructor(context: Context, pushMessages: List<PushMessage>) {
        this.context = context
        this.inflater = LayoutInflater.from(context)
        this.pushMessages = pushMessages
    }

    fun setData(pushMessages: List<PushMessage>) {
        this.pushMessages = pushMessages
        // A full refresh: every visible row is rebound and no item animations run.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgItemHolder {
        val view = inflater.inflate(R.layout.user_item_msg, parent, false)
        return MsgItemHolder(view)
    }

    override fun onBindViewHolder(holder: MsgItemHolder, position: Int) {
        val pushMessage = pushMessages[position]

        holder.tvTime.text = TimeUtil.getTimeFormat(pushMessage.currentTime)
        holder.tvMsgTitle.text = pushMessage.title
        holder.tvMsgContent.text = pushMessage.content
        // A new listener is made on each bind and keeps the position from that bind, so rows must
        // be rebound when items shift, or clicks report old positions.
        holder.itemView.setOnClickListener(ClickListener(position,pushMessage))

        if (pushMessage.kinds== 2) { // 物流消息于订单消息
            holder.llOrderId.visibility = View.VISIBLE
            holder.tvOrderId.text = pushMessage.orderSn
        }else{
            // The else branch is needed because recycled holders keep the visibility set for an
            // earlier row.
            holder.llOrderId.visibility = View.GONE
        }
        // 优惠券消息
        if (pushMessage.jumpType == 10){
            holder.ivMsgImg.visibility = View.VISIBLE
            holder.ivMsgImg.setImageResource(R.mipmap.ec_msg_ticket_coupon)
            UiUtils.coilLoader.enqueue(ImageRequest.Builder(holder.ivMsgImg.context).data(R.mipmap.ec_msg_ticket_coupon).target(holder.ivMsgImg).build())
        } else {
            // The view shows only for a non-empty imageUrl, yet the empty case below still sets a
            // placeholder, so a hidden, recycled view does not keep an earlier row's image.
            ViewUtil.showView(holder.ivMsgImg, !TextUtils.isEmpty(pushMessage.imageUrl))
            val ivMsgImg = holder.ivMsgImg
            val imageUrl = pushMessage.imageUrl
            val coilLoader = UiUtils.coilLoader
            val placeholderRes = cn.welverex.lzm.common.R.mipmap.placeholder_banner
            if (imageUrl.isNullOrEmpty()) {
                try {
                    ivMsgImg.setImageResource(placeholderRes)
                } catch (e: Exception) {
                    // a failing placeholder is not shown
                }
            } else if (FileUtl.isLocalPath(imageUrl)) {
                coilLoader.enqueue(ImageRequest.Builder(ivMsgImg.context).data(File(imageUrl)).target(ivMsgImg).build())
            } else {
                coilLoader.enqueue(ImageRequest.Builder(ivMsgImg.context).data(imageUrl).target(ivMsgImg).build())
            }
        }

    }


    override fun getItemCount(): Int {
        return pushMessages.size
    }

    interface OnItemClickListener {
        fun onClick(position: Int, pushMessage: PushMessage?)
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /**
     * pos and msg are fixed when the listener is created, not looked up again when the click
     * happens.
     */
    inner class ClickListener(private val pos: Int, private val msg: PushMessage) : View.OnClickListener {
        override fun onClick(v: View) {
            listener?.onClick(pos,msg)
        }
    }
}

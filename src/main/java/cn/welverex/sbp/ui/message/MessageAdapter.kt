/*
 * Binds message list rows that show a time, a work order number, the content and an icon, and
 * opens a matching detail screen on tap. bind stores the entity in bean, and the click listener
 * registered once in init reads bean. A recycled holder therefore always acts on the entity it
 * currently shows. Type codes "32", "37" and "33" choose both the fallback icon and the detail
 * screen; any other type opens nothing. Taps on messages whose projectId differs from
 * Config.lastProjectId only show a toast.
 */
package cn.welverex.sbp.ui.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder
import cn.welverex.sbp.bean.message.MessageEntity
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.ui.home.inspect.detail.InspectDetailAty
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolDetailAty

import coil.ImageLoader
import coil.request.ImageRequest

import com.orhanobut.logger.Logger

import java.io.File

internal class MessageAdapter(context: Context) : MyBaseAdapter<MessageEntity>(context) {
    /**
     * Every item uses the same layout; viewType is not consulted.
     */
    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<MessageEntity> {
        val view = inflater.inflate(R.layout.sbp_item_adapter_message, parent, false)
        return MyViewHolder(view)
    }

    class MyViewHolder(itemView: View) : MyBaseViewHolder<MessageEntity>(itemView) {
        /**
         * The row views are looked up lazily on first access. Touching clMessage in init resolves
         * that lookup when the holder is constructed.
         */
        private val tvTime: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvTime)
        }
        private val tvSerial: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvSerial)
        }
        private val clMessage: ConstraintLayout by lazy {
            itemView.findViewById<ConstraintLayout>(R.id.clMessage)
        }
        private val ivIcon: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.ivIcon)
        }
        private val tvContent: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvContent)
        }
        /**
         * Null until the first bind, and tapping a holder before then does nothing.
         */
        private var bean: MessageEntity? = null

        init {
            clMessage.setOnClickListener {
                bean?.let {
                    // lastProjectId is turned into a string before comparing it with projectId. A
                    // mismatch shows a toast and skips navigation entirely.
                    if (Config.lastProjectId.toString() != it.projectId) {
                        itemView.context.toast("是否需要切换项目")
                    } else {
                        // Only the type "32" branch uses this, and it passes an empty string when
                        // the formatter returns null.
                        val repairTime = TimeUtil.formatDataAccurateMinute(it.currentTime)
                        Logger.d("============detailId" + it)
                        // "32" opens the order detail by detailId, "37" the patrol detail by
                        // ticketId, and "33" the inspection detail by ticketId.
                        if ("32" == it.type) {
                            SbpOrderDetailAty.lunch(itemView.context, it.detailId, repairTime ?: "")
                        } else if ("37" == it.type) {
                            PatrolDetailAty.lunch(itemView.context, it.ticketId)
                        } else if ("33" == it.type) {
                            InspectDetailAty.lunch(itemView.context, it.ticketId)
                        }
                    }
                }
            }
        }

        override fun bind(t: MessageEntity) {
            bean = t
            // The pattern gives year.month.day followed by hours and minutes on a 24-hour clock.
            tvTime.text = TimeUtil.formatDate(t.currentTime, "yyyy.MM.dd HH:mm")
            tvSerial.text = "工单编号：" + t.detailId
            tvContent.text = t.content
            // Without a template URL, the icon comes from the bundled image for the message type.
            if (t.templateUrl.isNullOrBlank()) {
                if ("32" == t.type) {
                    ivIcon.setImageResource(R.mipmap.lzm_wg_home_gongdanchaxun)
                } else if ("37" == t.type) {
                    ivIcon.setImageResource(R.mipmap.lzm_wg_home_xungeng)
                } else if ("33" == t.type) {
                    ivIcon.setImageResource(R.mipmap.lzm_wg_home_xunjian)
                }
            } else {
                ivIcon.run {
                    val templateUrl = t.templateUrl
                    val coilLoader: ImageLoader = UiUtils.getCoilLoader()
                    if (templateUrl.isNullOrEmpty()) {
                        try {
                            setImageResource(cn.welverex.lzm.common.R.mipmap.placeholder_banner)
                        } catch (e: Exception) {
                        }
                    } else if (FileUtl.isLocalPath(templateUrl)) {
                        // local files are loaded from disk, everything else as a URL
                        val builder = ImageRequest.Builder(context).data(File(templateUrl)).target(this)
                        // The same default drawable appears while loading and when the load fails.
                        builder.placeholder(R.drawable.sbp_icon_default_19r)
                        builder.error(R.drawable.sbp_icon_default_19r)
                        // enqueue loads asynchronously, and Coil sets the result on this ImageView
                        // when it is ready.
                        coilLoader.enqueue(builder.build())
                    } else {
                        // Any value that is not a local path is handed to Coil as-is, to be
                        // resolved as a URL.
                        val builder = ImageRequest.Builder(context).data(templateUrl).target(this)
                        builder.placeholder(R.drawable.sbp_icon_default_19r)
                        builder.error(R.drawable.sbp_icon_default_19r)
                        coilLoader.enqueue(builder.build())
                    }
                }
            }
        }
    }
}

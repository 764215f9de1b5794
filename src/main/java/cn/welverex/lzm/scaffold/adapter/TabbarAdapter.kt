/*
 * Drives a RecyclerView bottom tab bar from a list of TabItemInfo plus one selected index and a
 * TitleColor set. A tap or setSelectedPosition goes through switch, which rebinds only the old and
 * new rows with the REFRESH_SELECT_POSITION payload, then reports the new index and page id to the
 * listener. Each view holder shows either a Lottie animation or a static icon and sets the title
 * colour from the selection state. A red-dot badge is redrawn alone under the REFRESH_DOT_NUM
 * payload, and refreshData replaces the list and colours and rebinds every row.
 */
package cn.welverex.lzm.scaffold.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.data.bean.TabItemInfo
import cn.welverex.lzm.scaffold.data.bean.TitleColor
import coil.load
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class TabbarAdapter(
    val context: Context,
    private val onItemSelectListener: (selectNum: Int, pageId: Int) -> Unit
) : RecyclerView.Adapter<TabbarAdapter.TabBarViewHolder>() {
    companion object {
        /**
         * Payload strings read in the three-argument onBindViewHolder; each one selects a partial
         * refresh instead of a full bind.
         */
        const val REFRESH_SELECT_POSITION = "refresh_select_position"
        /**
         * Callers passing this to notifyItemChanged get only the badge redrawn, not the icon or
         * title.
         */
        const val REFRESH_DOT_NUM = "refresh_dot_num"
    }

    private var selectedPosition: Int = 0

    /**
     * Resolved on the first onCreateViewHolder; throws IllegalStateException if the route does not
     * yield a HostHelper, so the value is null only when featureConfigService() returns null.
     */
    private val featureConfigService: FeatureConfigService? by lazy {
        val service = ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper
            ?: throw IllegalStateException("没有找到${HostHelper::class.java.simpleName}的实现类")
        service.featureConfigService()
    }

    val tabinfos: MutableList<TabItemInfo> = mutableListOf()
    private var titleColorEntity = TitleColor()

    /**
     * With selectedPosition 0 and a tap on row 2, rows 2 and 0 both get the payload and the
     * listener receives (2, pageId). Tapping the already selected row notifies it twice and still
     * fires the listener and event counting.
     */
    private fun switch(tabItemInfo: TabItemInfo, position: Int) {
        val lastSelectedPosition = selectedPosition
        selectedPosition = position

        notifyItemChanged(selectedPosition, REFRESH_SELECT_POSITION)
        notifyItemChanged(lastSelectedPosition, REFRESH_SELECT_POSITION)
        onItemSelectListener.invoke(selectedPosition, tabItemInfo.pageId)
        //首页的数据埋点统计
        if (tabItemInfo.pageId == 1002) {
            EventCollectUtil.onEventCount(context, "mall_nav_bar")
        }
        if (tabItemInfo.pageId == 1003) {
            EventCollectUtil.onEventCount(context, "discovery_info_list")
        }
    }


    private val itemClickListener: (TabItemInfo, Int) -> Unit = { tabItemInfo, position ->
        switch(tabItemInfo, position)
    }

    /**
     * Indices at or past the list size are ignored; otherwise this acts exactly like a tap,
     * including the listener call and event counting.
     */
    fun setSelectedPosition(position: Int) {
        if (position >= tabinfos.size) {
            return
        }
        switch(tabinfos[position], position)
    }

    fun refreshData(list: List<TabItemInfo>, titleColorEntity: TitleColor) {
        // Structural equality check; it also stops clear() from emptying the source when a caller
        // passes tabinfos itself. An equal list skips the copy but still updates colours.
        if (list != this.tabinfos) {
            this.tabinfos.clear()
            this.tabinfos.addAll(list)
        }
        this.titleColorEntity = titleColorEntity
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabBarViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.item_main_tab_bar_layout, parent, false)
            .run {
                TabBarViewHolder(
                    parent.context,
                    this,
                    featureConfigService,
                    titleColorEntity,
                    itemClickListener
                )
            }
    }

    override fun getItemCount(): Int {
        return tabinfos.size
    }

    override fun onBindViewHolder(holder: TabBarViewHolder, position: Int) {
        // Holders capture the TitleColor at creation, so a full bind copies in the one most
        // recently set by refreshData.
        holder.titleColorEntity = titleColorEntity
        holder.bind(tabinfos[position], selectedPosition, position)
    }

    override fun onBindViewHolder(holder: TabBarViewHolder, position: Int, payloads: MutableList<Any>) {
        // No payload means a full bind through the two-argument overload; otherwise only the first
        // payload is used, and it must be a String.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            holder.refresh(tabinfos[position], selectedPosition, position, payloads[0] as String)
        }
    }

    class TabBarViewHolder(
        private val context: Context,
        itemView: View,
        private val featureConfigService: FeatureConfigService?,
        var titleColorEntity: TitleColor,
        private val itemClickListener: (TabItemInfo, Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val tv: TextView by lazy { itemView.findViewById(R.id.tv) }
        private val iv: LottieAnimationView by lazy { itemView.findViewById(R.id.iv) }
        private val tvDot: TextView by lazy { itemView.findViewById(R.id.tvDot) }
        private var info: TabItemInfo? = null
        private var position: Int? = null
        /**
         * The defaults hold until bind runs; selectedId and unSelectedId stay 0 when no local
         * mipmap matches, which sends loadIcon to the URL instead.
         */
        private var iconId = R.mipmap.tabbar_first_unselect
        private var selectedId = 0
        private var unSelectedId = 0
        private var activatedIconId = R.mipmap.tabbar_first_select
        /**
         * Only on the first animated selection is the image cleared to a translucent colour before
         * the Lottie file is set.
         */
        private var first = true

        /**
         * Read on every loadIcon call, so a change in the feature config takes effect at the next
         * selection refresh; false when there is no service.
         */
        private val showAnimation: Boolean
            get() = featureConfigService?.mainTabbarAnimation() ?: false

        init {
            iv.repeatMode = LottieDrawable.RESTART
            // Clicks before the first bind do nothing, because info and position are still null.
            itemView.setOnClickListener {
                info?.let { tabInfo ->
                    position?.let { pos ->
                        itemClickListener.invoke(tabInfo, pos)
                    }
                }
            }
        }

        private fun loadIcon(info: TabItemInfo, selectedPosition: Int, position: Int) {
            val lottiePath: String
            // Stops a running animation so that a row losing the selection does not keep playing.
            if (iv.isAnimating) {
                iv.cancelAnimation()
            }
            if (selectedPosition == position) {
                if (showAnimation) {
                    // The animation file depends on the row index, not on the tab data; indices
                    // above 3 reuse the first file.
                    lottiePath = when (position) {
                        0 -> {
                            "lottie_home.json"
                        }
                        1 -> {
                            "lottie_shopping.json"
                        }
                        2 -> {
                            "lottie_discovery.json"
                        }
                        3 -> {
                            "lottie_mine.json"
                        }
                        else -> {
                            "lottie_home.json"
                        }
                    }
                    if (first) {
                        first = false
                        iv.setImageResource(R.color.translucent)
                    }
                    iv.setAnimation(lottiePath)
                    iv.playAnimation()
                } else {
                    if (selectedId == 0) {   //配置文件默认图
                        iv.load(info.activatedIconUrl)
                    } else {  //本地图
                        iv.setImageResource(activatedIconId)
                    }
                }

                // Color.parseColor throws IllegalArgumentException if the configured colour string
                // cannot be parsed.
                tv.setTextColor(Color.parseColor(titleColorEntity.activated))
            } else {
                if (unSelectedId == 0) {  //配置文件默认图
                    iv.load(info.iconUrl)
                } else {  //本地图
                    iv.setImageResource(iconId)
                }

                tv.setTextColor(Color.parseColor(titleColorEntity.normal))
            }
        }

        private fun showDot() {
            info?.let {
                // A positive number shows the count in a 14dp badge; zero or less shows an empty
                // 8dp dot.
                if (info!!.showRedDot) {  //消息
                    tvDot.visibility = View.VISIBLE
                    val params = tvDot.layoutParams as ConstraintLayout.LayoutParams
                    if (info!!.number > 0) {  //有消息数
                        tvDot.text = info!!.number.toString()
                        params.width = QMUIDisplayHelper.dpToPx(14)
                        params.height = QMUIDisplayHelper.dpToPx(14)
                    } else {  //仅小圆点
                        tvDot.text = ""
                        params.width = QMUIDisplayHelper.dpToPx(8)
                        params.height = QMUIDisplayHelper.dpToPx(8)
                    }
                    tvDot.layoutParams = params
                } else {
                    tvDot.visibility = View.GONE
                }
            }
        }

        /**
         * Stores info and position first, because the click handler, loadIcon and showDot all read
         * them.
         */
        fun bind(info: TabItemInfo, selectedPosition: Int, position: Int) {
            this.info = info
            this.position = position

            tv.text = info.title

            //未选中
            unSelectedId = context.resources.getIdentifier(
                if (TextUtils.isEmpty(info.icon)) "tabbar_first_unselect" else info.icon,
                "mipmap", context.packageName)
            iconId = if (unSelectedId == 0) R.mipmap.tabbar_first_unselect else unSelectedId

            //选中
            selectedId = context.resources.getIdentifier(
                if (TextUtils.isEmpty(info.activatedIcon)) "tabbar_first_select" else info.activatedIcon,
                "mipmap",
                context.packageName)
            activatedIconId = if (selectedId == 0) R.mipmap.tabbar_first_select else selectedId

            loadIcon(info, selectedPosition, position)
            showDot()
        }

        /**
         * Updates the stored info and position so later clicks report the current data; a payload
         * that matches neither constant changes nothing.
         */
        fun refresh(info: TabItemInfo, selectedPosition: Int, position: Int, payload: String) {
            when (payload) {
                REFRESH_SELECT_POSITION -> {
                    this.info = info
                    this.position = position
                    loadIcon(info, selectedPosition, position)
                }
                REFRESH_DOT_NUM -> {
                    this.info = info
                    this.position = position
                    showDot()
                }
            }
        }
    }
}

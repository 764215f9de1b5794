/*
 * Banner adapter over plain image path strings. Each holder gets the whole list and the clickAble
 * flag, so tapping a page can open the image browser at that position.
 */
package cn.welverex.lzm.common.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.youth.banner.adapter.BannerAdapter

/**
 * @description ： 通用滚动栏（字符串）
 */
class CommonStringBannerAdapter(
    private val bannerDatas: MutableList<String>,
    private val clickAble: Boolean = false
) :
    BannerAdapter<String, BannerViewHolder>(bannerDatas) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // Radius keeps its default of 0, so images load without rounding.
        return BannerViewHolder(ImageView(parent.context), bannerDatas, clickAble)
    }

    override fun onBindView(
        holder: BannerViewHolder,
        data: String,
        position: Int,
        size: Int
    ) {
        holder.bind(data, position)
    }

}

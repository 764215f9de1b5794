/*
 * Banner adapter for BannerInfoEntity items that loads each imageUrl through a BannerViewHolder
 * with a required corner radius. Passing 0 still falls back to a plain load.
 */
package cn.welverex.lzm.common.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import com.youth.banner.adapter.BannerAdapter

/**
 * @description ： 圆角滚动栏
 */
class ConnerBannerAdapter(
    private val context: Context,
    bannerDatas: List<BannerInfoEntity>,
    private val radius: Int
) :
    BannerAdapter<BannerInfoEntity, BannerViewHolder>(bannerDatas) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // Holders get no path list, so they never respond to clicks. The view is created from the
        // stored context rather than from the parent's.
        return BannerViewHolder(ImageView(context), radius = radius)
    }

    override fun onBindView(
        holder: BannerViewHolder,
        data: BannerInfoEntity,
        position: Int,
        size: Int
    ) {
        holder.bind(data.imageUrl, position)
    }

}

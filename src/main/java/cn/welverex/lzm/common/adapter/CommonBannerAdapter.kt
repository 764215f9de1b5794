/*
 * Banner adapter for BannerInfoEntity items that shows each entry's imageUrl in a BannerViewHolder
 * built on the given context. It uses the radius passed in, where the default 0 means a plain,
 * unrounded load.
 */
package cn.welverex.lzm.common.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import com.youth.banner.adapter.BannerAdapter

/**
 * @description ： 通用滚动栏（Bitmap加载）
 */
class CommonBannerAdapter(
    bannerDatas: List<BannerInfoEntity>,
    var context: Context,
    private val radius: Int = 0
) :
    BannerAdapter<BannerInfoEntity, BannerViewHolder>(bannerDatas) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        // No path list is passed, so these holders never react to clicks.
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

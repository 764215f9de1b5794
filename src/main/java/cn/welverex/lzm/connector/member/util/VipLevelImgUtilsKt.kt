/*
 * Adds an ImageView extension that applies the VIP badge directly, using the same level-to-badge
 * mapping as the badge lookup. The JvmName lets Java call it as a static on VipLevelImgUtilsKt.
 */
@file:JvmName("VipLevelImgUtilsKt")

package cn.welverex.lzm.connector.member.util

import android.widget.ImageView

import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.member.data.VipLevelEnum.*

fun ImageView.setVipLevelImg(vipLevel: String?) {
    // Unlike the lookup that returns 0, a null or empty level leaves the view's current image
    // unchanged.
    if (vipLevel.isNullOrEmpty()) return

setImageResource(
        when (vipLevel) {
            L1.name -> R.mipmap.icon_vip_level_1_badge
            L2.name -> R.mipmap.icon_vip_level_2_badge
            L3.name -> R.mipmap.icon_vip_level_3_badge
            L4.name -> R.mipmap.icon_vip_level_4_badge
            L5.name -> R.mipmap.icon_vip_level_5_badge
            L6.name -> R.mipmap.icon_vip_level_6_badge
            else -> R.mipmap.icon_vip_level_1_badge
        }
)
}

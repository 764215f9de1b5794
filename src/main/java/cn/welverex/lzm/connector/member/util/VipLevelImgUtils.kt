/*
 * Maps a VIP level string to a drawable resource id for five image kinds: badge, background, radio
 * background, benefit icon and upgrade background. Every method follows the same path. A null or
 * empty level yields 0, and a string equal to an enum constant name L1 to L6 picks that level's
 * image. Any other string falls back to a fixed default image.
 */
package cn.welverex.lzm.connector.member.util

import android.text.TextUtils

import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.member.data.VipLevelEnum.*

object VipLevelImgUtils {

    // Only this method is a true static for Java callers; the others need the INSTANCE reference
    // when called from Java.
    @JvmStatic
    fun getVipLevelImg(vipLevel: String?): Int {
        // Resource id 0 is not a real image, so callers must check for it before setting it on a
        // view.
        if (TextUtils.isEmpty(vipLevel)) return 0
        // Matching compares exact enum constant names, so it is case-sensitive: "L3" gives the
        // level-3 badge, while "l3" or "3" gets the level-1 badge.
        return when (vipLevel) {
            L1.name -> R.mipmap.icon_vip_level_1_badge
            L2.name -> R.mipmap.icon_vip_level_2_badge
            L3.name -> R.mipmap.icon_vip_level_3_badge
            L4.name -> R.mipmap.icon_vip_level_4_badge
            L5.name -> R.mipmap.icon_vip_level_5_badge
            L6.name -> R.mipmap.icon_vip_level_6_badge
            else -> R.mipmap.icon_vip_level_1_badge
        }
    }

    // Same empty and fallback rules as the badge lookup; for example, "L6" gives the level-6
    // background.
    fun getVipLevelBgImg(vipLevel: String?): Int {
        if (TextUtils.isEmpty(vipLevel)) return 0
        return when (vipLevel) {
            L1.name -> R.mipmap.icon_vip_level_1_bg
            L2.name -> R.mipmap.icon_vip_level_2_bg
            L3.name -> R.mipmap.icon_vip_level_3_bg
            L4.name -> R.mipmap.icon_vip_level_4_bg
            L5.name -> R.mipmap.icon_vip_level_5_bg
            L6.name -> R.mipmap.icon_vip_level_6_bg
            else -> R.mipmap.icon_vip_level_1_bg
        }
    }

    // Returns the level's radio background resource under the same matching rules.
    fun getVipLevelRadioBgImg(vipLevel: String?): Int {
        if (TextUtils.isEmpty(vipLevel)) return 0
        return when (vipLevel) {
            L1.name -> R.mipmap.icon_vip_level_1_r_bg
            L2.name -> R.mipmap.icon_vip_level_2_r_bg
            L3.name -> R.mipmap.icon_vip_level_3_r_bg
            L4.name -> R.mipmap.icon_vip_level_4_r_bg
            L5.name -> R.mipmap.icon_vip_level_5_r_bg
            L6.name -> R.mipmap.icon_vip_level_6_r_bg
            else -> R.mipmap.icon_vip_level_1_r_bg
        }
    }

    // Returns the benefit icon for L1 through L6, whose resources are named by lv number.
    fun getVipLevelFlowerImg(vipLevel: String?): Int {
        if (TextUtils.isEmpty(vipLevel)) return 0
        return when (vipLevel) {
            L1.name -> R.mipmap.vip_benefit_lv1_icon
            L2.name -> R.mipmap.vip_benefit_lv2_icon
            L3.name -> R.mipmap.vip_benefit_lv3_icon
            L4.name -> R.mipmap.vip_benefit_lv4_icon
            L5.name -> R.mipmap.vip_benefit_lv5_icon
            L6.name -> R.mipmap.vip_benefit_lv6_icon
            else -> R.mipmap.icon_vip_level_1_r_bg
        }
    }

    // Returns the upgrade background, falling back to level one's for unmatched strings.
    fun getVipLevelUpgradeImg(vipLevel: String?): Int {
        if (TextUtils.isEmpty(vipLevel)) return 0
        return when (vipLevel) {
            L1.name -> R.mipmap.icon_vip_level_1_upgrade_bg
            L2.name -> R.mipmap.icon_vip_level_2_upgrade_bg
            L3.name -> R.mipmap.icon_vip_level_3_upgrade_bg
            L4.name -> R.mipmap.icon_vip_level_4_upgrade_bg
            L5.name -> R.mipmap.icon_vip_level_5_upgrade_bg
            L6.name -> R.mipmap.icon_vip_level_6_upgrade_bg
            else -> R.mipmap.icon_vip_level_1_upgrade_bg
        }
    }

}

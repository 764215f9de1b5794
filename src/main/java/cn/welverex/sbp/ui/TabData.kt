/*
 * Holds a bottom tab's label text and icon drawable resource id.
 */
package cn.welverex.sbp.ui

import androidx.annotation.DrawableRes

data class TabData(val name: String, @DrawableRes val iconRes: Int)

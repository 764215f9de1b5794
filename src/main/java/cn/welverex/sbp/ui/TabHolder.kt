/*
 * Keeps a tab's icon and label views so they can be recolored on selection.
 */
package cn.welverex.sbp.ui

import android.widget.ImageView
import android.widget.TextView

class TabHolder(val iv: ImageView?, val tv: TextView?)

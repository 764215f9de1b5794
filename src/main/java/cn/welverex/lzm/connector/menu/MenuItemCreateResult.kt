/*
 * Carries the views built for one menu group, plus optional titles.
 */
package cn.welverex.lzm.connector.menu

import android.view.View

data class MenuItemCreateResult(
        val viewList: List<View>,
        val titles: List<String>? = null
)

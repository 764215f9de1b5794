/*
 * Sizes and fills FlexboxLayouts as grids of equal-width items. getParentPadding walks up the view
 * tree, summing the horizontal margins and paddings of each ancestor and, optionally, of the view
 * itself. addMenuItemView and addChildItemView use that sum to compute one column width,
 * (available width − gaps) / columnNum. They then re-add the visible views with min and max width
 * pinned to it. addItemView re-adds visible views without sizing them. Each detaches a view from
 * any previous parent first, since a view may have only one parent.
 */
package cn.welverex.lzm.connector.util

import android.view.View
import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.isVisible
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.menu.bean.MenuBean
import com.google.android.flexbox.FlexboxLayout

/**
 * Recurses with self=false, so only the starting view's own spacing is counted, and stops at the
 * first parent that is not a ViewGroup. Example: view margins 8+8, view paddings 4+4, parent
 * paddings 16+16 and nothing higher up gives 56.
 */
fun getParentPadding(view: View, self: Boolean = true): Float {
    var padding = 0f
    (view.parent as? ViewGroup)?.let { parent ->
        var initPadding = 0
        if (self) {
            // parent.padding + v.padding + v.margin
            initPadding = ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                MarginLayoutParamsCompat.getMarginStart(it) + MarginLayoutParamsCompat.getMarginEnd(it)
            } ?: 0) + view.paddingStart + view.paddingEnd // view 本身的margin和padding
        }
        // 获取 parent 的 padding 和 margin
        padding = (((parent.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
            MarginLayoutParamsCompat.getMarginStart(this) + MarginLayoutParamsCompat.getMarginEnd(this)
        } ?: 0) + parent.paddingStart + parent.paddingEnd + initPadding).toFloat()

        // 计算更上一层的 padding
        padding += getParentPadding(parent as View, false)
    }
    return padding
}

/** The same sum, called on the view. */
@JvmName("getParentPaddingOf")
fun View.getParentPadding(self: Boolean = true): Float = getParentPadding(this, self)

fun FlexboxLayout.addMenuItemView(menu: MenuBean) {
    val bean=FlexBoxChildItemBean(menu.columnNum,menu.viewList)
    // Rebuilds only when the list is empty, its size differs from childCount, or its first view is
    // not already a child here; otherwise the current children are kept.
    if (bean.viewList.isEmpty() || bean.viewList.size != this.childCount || bean.viewList[0].parent != this) {// 数量或顺序不一致时再加载新视图
        val padding = dividerDrawableHorizontal?.run {
            intrinsicHeight//内部间隔,默认是实际宽高
        } ?: 0
        val spaceCount: Float = (bean.columnNum - 1)//有几个间隔
        // Example: a 1080px screen, columnNum 3, 10dp converting to 30px and an ancestor padding
        // of 60 give (1080 − 2×30 − 60) / 3 = 320px per item.
        val width = ((getScreenWidth(context) - spaceCount * dp2px(context, bean.space) - getParentPadding(this, false)) / bean.columnNum).toInt()
        removeAllViews()
        bean.viewList.forEach {
            if (it.isVisible) {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; equal min and max widths fix every
                // item at the column width.
                val lp = FlexboxLayout.LayoutParams(-1, -2)
                lp.maxWidth = width
                lp.minWidth = width
                it.layoutParams = lp
                (it.parent as? ViewGroup)?.removeView(it)
                addView(it)
            }
        }
    }
}
/**
 * The lambda receives spaceCount times the horizontal divider's intrinsic height. The default
 * ignores that argument and returns the same available width as addMenuItemView, so only a custom
 * lambda uses the divider size.
 */
fun FlexboxLayout.addChildItemView(bean: FlexBoxChildItemBean,getShowWidth:(width:Float)->Float={w->
        getScreenWidth(context) - (bean.columnNum - 1) * dp2px(context, bean.space) - getParentPadding(this, false)
    }) {
    if (bean.viewList.isEmpty()|| bean.viewList.size != this.childCount || bean.viewList[0].parent != this) {// 数量或顺序不一致时再加载新视图
        val padding = dividerDrawableHorizontal?.run {
            intrinsicHeight//内部间隔,默认是实际宽高
        } ?: 0
        val spaceCount: Float = (bean.columnNum - 1)//有几个间隔
        // The division is done in Float before truncation, so a lambda result of 700 with
        // columnNum 2 gives 350px, and a columnNum of 2.5 gives 280px.
        val width = (getShowWidth.invoke(spaceCount * padding) / bean.columnNum).toInt()
        removeAllViews()
        bean.viewList.forEach {
            if (it.isVisible) {
                val lp = FlexboxLayout.LayoutParams(-1, -2)
                lp.maxWidth = width
                lp.minWidth = width
                it.layoutParams = lp
                (it.parent as? ViewGroup)?.removeView(it)
                addView(it)
            }
        }
    }
}
/**
 * There is no change check and no width pinning: every call clears the layout and re-adds the
 * visible views with their existing layout params.
 */
fun FlexboxLayout.addItemView(viewList: List<View>){
    removeAllViews()
    viewList.forEach {
        if (it.isVisible) {
            (it.parent as? ViewGroup)?.removeView(it)
            addView(it)
        }
    }
}

/**
 * Lays this bean's views out in the flex layout, columnNum to a row.
 */
fun FlexBoxChildItemBean.bindToFlexLayout(flexLayout: FlexboxLayout) = flexLayout.addChildItemView(this)

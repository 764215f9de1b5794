/*
 * Fills a pool of reusable views from a list. The pool grows to the list's size, each item's view
 * is bound and shown, and views past the list's end are hidden. All view changes happen on the
 * main thread, while the pool's growth runs on the Default dispatcher.
 */
package cn.welverex.lzm.connector.util

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * 不包含超出 [viewList] viewList.size 范围的元素视图
 */
public suspend inline fun <T : Any, V : View> List<T>.beyondViewList(
    viewList: MutableList<V>,
    crossinline createView: () -> V,
    crossinline initData: (V, T, Int) -> Unit /*view, item, index*/
): List<View> = withContext(Dispatchers.Default) {
    // An empty receiver returns this empty list straight away and hides none of the existing
    // views.
    val visibleViewList = ArrayList<View>()
    if (isEmpty())
        return@withContext visibleViewList
    // 如果不足，创建空视图
    val diff = size - viewList.size
    // For example, 5 items and 3 pooled views give diff = 2, so two views are created and
    // appended.
    if (diff > 0) for (i in 0 until diff) viewList.add(createView())
    launch(Dispatchers.Main.immediate) {
        // 隐藏多余的视图，即 size 到 viewList.size 之间的视图
        if (diff < 0) for (i in 0 until abs(diff)) viewList.getOrNull(viewList.size - 1 - i)?.visibility = View.GONE
        // 初始化前 size 个视图
        for (index in 0 until size) {
            viewList[index].also {
                initData(it, this@beyondViewList[index], index)
                it.visibility = View.VISIBLE
                visibleViewList.add(it)
            }
        }
    }
    // The list holds exactly the first size views, in item order.
    visibleViewList
}

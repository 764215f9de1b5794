/*
 * Sets up a SmartRefreshLayout in one of two ways and attaches the refresh and load-more
 * callbacks. sbpInit installs a custom header and a classic footer with a 110 header height, while
 * sbpInitTwo keeps only the footer and sets the header height to 0.
 */
package cn.welverex.sbp.utils

import android.content.Context
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

fun SmartRefreshLayout.sbpInit(
    context: Context,
    onRefresh: (() -> Unit)? = null,
    loadMore: (() -> Unit)? = null
) {
    // Exceptions from setup are swallowed, so the callbacks below are still attached.
    try {
        setRefreshHeader(LzmRefreshHeader(context))
        setRefreshFooter(ClassicsFooter(context))
        setHeaderHeight(110f)
    } catch (e: Exception) {

    }
    // A null callback leaves that listener unset.
    if (onRefresh != null) {
        setOnRefreshListener { onRefresh() }
    }
    if (loadMore != null) {
        setOnLoadMoreListener { loadMore() }
    }
}

fun SmartRefreshLayout.sbpInitTwo(
    context: Context,
    onRefresh: (() -> Unit)? = null,
    loadMore: (() -> Unit)? = null
) {
    // Only the footer is set here, and a header height of 0 means no pull-down header space.
    try {
        setRefreshFooter(ClassicsFooter(context))
        setHeaderHeight(0f)
    } catch (e: Exception) {

    }
    if (onRefresh != null) {
        setOnRefreshListener { onRefresh() }
    }
    if (loadMore != null) {
        setOnLoadMoreListener { loadMore() }
    }
}

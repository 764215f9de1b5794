/*
 * Builds a vertical list of news item views for a menu group and returns it through a suspending
 * call. createItemViews suspends until the news LiveData from IndexVm reports success or failure.
 * On success, initView refills parkNews, grows the viewList pool, binds the items on the main
 * thread, attaches them to a FlexboxLayout made on first use and resumes the caller with that
 * layout. parkNews, viewList and contentView persist across calls, so later loads reuse the same
 * layout and item views.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.ParkNews
import cn.welverex.lzm.connector.menu.service.IndexVm

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewsViewFactory2 : MenuItemViewFactory {
    /**
     * Copy of the latest news list, cleared and refilled on each successful load.
     */
    val parkNews = mutableListOf<ParkNews>()

    /**
     * Pool of item views reused across loads; it only grows, and surplus entries are hidden rather
     * than removed.
     */
    val viewList = mutableListOf<NewsItemView2>()

    override fun getItemStyle(menuGroup: MenuGroup): Int {
        return super.getItemStyle(menuGroup)
    }

    override suspend fun createItemViews(context: Context, indexVm: IndexVm, owner: LifecycleOwner, menuGroup: MenuGroup): MenuItemCreateResult =
        withContext(Dispatchers.Main) {
            val views = indexVm.getIndexNewsAwait(context, menuGroup, owner)
            // A null view, from a failure or an empty list before any layout exists, yields an
            // empty result instead of a list holding null.
            MenuItemCreateResult(if (views == null) emptyList() else listOf(views))
        }

    private suspend inline fun IndexVm.getIndexNewsAwait(context: Context, menuGroup: MenuGroup, owner: LifecycleOwner): View? = suspendCoroutine<View?> { cont ->
        getIndexNews(menuGroup.isNet, !menuGroup.isNet).observe(owner, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    initView(context, it, cont)
                }
                ResourceState.Failure -> {
                    // Resumes with whatever layout an earlier load built, or null if none.
                    cont.resume(contentView)
                }
                else -> Unit
            }
        })
    }

    override fun refresh() {
    }

    fun initView(context: Context, resource: Resource<ListResponse<ParkNews>?>, cont: Continuation<View?>) {
        GlobalScope.launch(Dispatchers.Default) {
            parkNews.clear()
            parkNews.addAll(resource.data?.list ?: emptyList())
            // Empty data skips building and binding; the previous layout, if any, is returned
            // unchanged.
            if (parkNews.isEmpty()) {
                cont.resume(contentView)
                return@launch
            }
            if (contentView == null) {
                // Built only once and reused by later calls; dividers are drawn only between
                // children.
                contentView = FlexboxLayout(context)
                contentView!!.apply {
                    flexDirection = FlexDirection.COLUMN
                    flexWrap = FlexWrap.NOWRAP
                    justifyContent = JustifyContent.FLEX_START
                    alignItems = AlignItems.STRETCH
                    setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.connector_flex_divider))
                    setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE)
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }

            val itemViewList = withContext(Dispatchers.Default) {
                val viewList = mutableListOf<View>()
                if (parkNews.isEmpty()) {
                    return@withContext viewList
                }
                // Example: 5 news and 3 pooled views give diff 2, so two views are created; 2 news
                // and 5 views give diff -3.
                val diff = parkNews.size - this@NewsViewFactory2.viewList.size
                // create view instances
                if (diff > 0) {
                    repeat(diff) {
                        this@NewsViewFactory2.viewList.add(NewsItemView2(context))
                    }
                }

                // hide surplus views and bind the visible ones on the main thread
                launch(Dispatchers.Main.immediate) {
                    if (diff < 0) {
                        repeat(kotlin.math.abs(diff)) {
                            // With diff -3 and 5 views this hides indices 4, 3 and 2, leaving the
                            // first two for the news.
                            this@NewsViewFactory2.viewList.getOrNull(this@NewsViewFactory2.viewList.size - 1 - it)?.visibility =
                                View.GONE
                        }
                    }
                    // Each news item is bound to the pooled view at the same index; the pool is at
                    // least as long as parkNews here.
                    parkNews.forEachIndexed { index, news ->
                        val itemView = this@NewsViewFactory2.viewList[index]
                        itemView.bind(news)
                        itemView.visibility = View.VISIBLE
                        // Adds to the local list returned from withContext, not to the pool field.
                        viewList.add(itemView)
                    }
                }
                return@withContext viewList
            }
            try {
                withContext(Dispatchers.Main) {
                contentView?.apply {
                    itemViewList.forEach {
                        // Views already inside the layout are skipped so they aren't added twice;
                        // hidden ones stay attached as GONE.
                        if (it.visibility != View.VISIBLE || it.parent === this) {
                            return@forEach
                        }
                        addView(it)
                    }
                }
                }
                cont.resume(contentView)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Container returned to callers; null until the first non-empty successful load.
     */
    var contentView: FlexboxLayout? = null
}

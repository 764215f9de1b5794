/*
 * Builds the notice menu item. createItemViews switches to the main thread and waits in
 * getNoticesAwait, which turns the notice LiveData from IndexVm into a single suspended result. On
 * success, initView inflates a marquee with one row per announcement and resumes with the
 * container view. On failure, or when there are no announcements, it resumes with null, which
 * listOfNotNull turns into an empty item list.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.Notice
import cn.welverex.lzm.connector.menu.dialog.NoticeDialog
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.widget.UPMarqueeView
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NoticeViewFactory @JvmOverloads constructor() : MenuItemViewFactory {
    /**
     * Empty: this factory holds no fields, so there is nothing to reload here.
     */
    override fun refresh() {
    }

    override suspend fun createItemViews(context: Context, indexVm: IndexVm, owner: LifecycleOwner, menuGroup: MenuGroup): MenuItemCreateResult {
        // The main dispatcher is needed because LiveData.observe must be called on the main
        // thread.
        return withContext(Dispatchers.Main) {
            MenuItemCreateResult(listOfNotNull(indexVm.getNoticesAwait(context, menuGroup, owner)))
        }
    }

    private suspend fun IndexVm.getNoticesAwait(context: Context, menuGroup: MenuGroup, owner: LifecycleOwner): View? {
        return suspendCoroutine { cont ->
            getNotices(menuGroup.isNet, !menuGroup.isNet).observe(owner) {
                if (it.state === ResourceState.Success) {
                    initView(context, it, cont)
                } else if (it.state === ResourceState.Failure) {
                    cont.resume(null)
                }
            }
        }
    }

    fun initView(context: Context, it: Resource<Map<String, List<Notice>?>?>, cont: Continuation<View?>) {
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val entityList: MutableList<Notice> = ArrayList()
            // A null map, a missing "announcements" key or a null list all become an empty list,
            // which leads to the null result below.
            val announcements: List<Notice> = it.data?.get("announcements")?: emptyList()
            entityList.addAll(announcements)
            if (entityList.isEmpty()) {
                cont.resume(null)
                return@launch
            }
            val layoutInflater = LayoutInflater.from(context)
            val noticeView: View = layoutInflater.inflate(R.layout.connector_item_notices_layout, null)
            val marqueeView: UPMarqueeView = noticeView.findViewById(R.id.marquee_view)
            noticeView.setOnClickListener(View.OnClickListener { v: View? ->
                val displayedChild: Int = marqueeView.getDisplayedChild()
                // The marquee rows are built in entityList order, so the displayed child index is
                // also the notice index. The bounds check skips clicks that come before any row is
                // shown.
                if (displayedChild >= 0 && displayedChild < entityList.size) {
                    val dialog = NoticeDialog(context, entityList[displayedChild].title, entityList[displayedChild].content)
                    dialog.show()
                }
            })
            val views: MutableList<View> = ArrayList()
            for (entity in entityList) {
                val moreView = layoutInflater.inflate(R.layout.connector_marquee_first_view_layout, null) as LinearLayout
                val tvBroadcast = moreView.findViewById<TextView>(R.id.tv_broadcast)
                tvBroadcast.text = entity.title
                views.add(moreView)
            }
            marqueeView.setViews(views)
            // Resumed only after setViews, so the caller gets a fully populated marquee.
            cont.resume(noticeView)
        }
    }
}

/*
 * Builds the notice row for a menu group by waiting for the view model's notice data and turning
 * the "announcements" list into a marquee of one-line titles. createItemViews switches to the main
 * thread and suspends in getNoticesAwait, which wraps an observer in a coroutine so the first
 * success or failure ends the wait. On success initView inflates the row, fills the marquee and
 * resumes with the view, or with null when there is nothing to show. Tapping the row opens a
 * dialog for whichever notice the marquee is currently showing.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.Notice
import cn.welverex.lzm.connector.menu.dialog.NoticeDialog2
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.widget.UPMarqueeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 公告显示
 *
 */
class NoticeViewFactory2 : MenuItemViewFactory {

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult = withContext(Dispatchers.Main) {
        // A null view, from a failure or an empty list, gives an empty list, so no row is added;
        // otherwise the list holds just this one view.
        val view = getNoticesAwait(indexVm, context, menuGroup, owner)
        MenuItemCreateResult(
            if (view == null) listOf() else listOf(view)
        )
    }

    private suspend fun getNoticesAwait(
        vm: IndexVm,
        context: Context, menuGroup: MenuGroup,
        lifecycleOwner: LifecycleOwner
    ): View? =
        suspendCoroutine { continuation ->
            val isTop = menuGroup.isNet
            // isNet sets both arguments, and they are always opposite: true sends (true, false)
            // and false sends (false, true).
            vm.getNotices(isTop, !isTop)
                .observe(lifecycleOwner) { data ->
                    if (data.state == ResourceState.Success) {
                        // Any state other than success or failure is ignored, so the coroutine
                        // stays suspended until one of those two arrives.
                        initView(context, data, continuation)
                    } else if (data.state == ResourceState.Failure) {
                        continuation.resume(null)
                    }
                }
        }

    /**
     * 初始化view和交互逻辑
     */
    private fun initView(
        context: Context,
        datas: Resource<Map<String, List<Notice>?>?>,
        cont: Continuation<View?>
    ) {
        // Main.immediate runs the body straight away when the caller is already on the main
        // thread, where inflation and view setup must happen.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val entityList = ArrayList<Notice>()
            // Only the "announcements" key is read. A null data map or a missing key gives an
            // empty list, which resumes with null.
            val announcements: List<Notice> = datas.data?.get("announcements") ?: emptyList()
            entityList.addAll(announcements)
            if (entityList.isEmpty()) {
                cont.resume(null)
                return@launch
            }
            val noticesView =
                LayoutInflater.from(context).inflate(R.layout.connector_item_notices_layout2, null)
            val vfNotice: UPMarqueeView = noticesView.findViewById(R.id.marquee_view)
            noticesView.setOnClickListener {
                // The displayed child index lines up with entityList because one TextView is added
                // per notice, in the same order. For example, if the third title is showing, the
                // index is 2 and entityList[2] opens.
                val index = vfNotice.displayedChild
                if (index in entityList.indices) {
                    // If the context is not a FragmentActivity, the click does nothing.
                    val activity = context as? FragmentActivity ?: return@setOnClickListener
                    val tag = NoticeDialog2::class.java.simpleName
                    (activity.supportFragmentManager.findFragmentByTag(tag) as? NoticeDialog2)?.let {
                        // Any dialog already shown under the same tag is removed synchronously
                        // first, so only one copy is open. Allowing state loss avoids an exception
                        // after the activity's state has been saved.
                        activity.supportFragmentManager.beginTransaction()
                            .remove(it)
                            .commitNowAllowingStateLoss()
                    }
                    NoticeDialog2().show(
                        activity.supportFragmentManager,
                        tag,
                        entityList[index].title,
                        entityList[index].content
                    )
                }
            }
            val views = ArrayList<TextView>()
            for (entity in entityList) {
                val textView = TextView(context)
                // Each title fills the marquee slot and is centred vertically within it.
                textView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                textView.gravity = Gravity.CENTER_VERTICAL
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                textView.setTextColor(ContextCompat.getColor(context, R.color.c4))
                textView.maxLines = 1
                // Long titles are cut to one line and end with an ellipsis.
                textView.ellipsize = TextUtils.TruncateAt.END
                textView.text = entity.title
                views.add(textView)
            }
            vfNotice.setViews(views)
            // The continuation is resumed only after the marquee has its views, so the caller gets
            // a row that is ready to use.
            cont.resume(noticesView)
        }
    }

    /**
     * Left empty: the row's content is only built through createItemViews.
     */
    override fun refresh() {
    }
}

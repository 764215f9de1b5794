/*
 * Builds the banner image views for a menu group and shows at most the first six items. The
 * factory keeps a pool of ImageViews across calls. Missing views are created and added to the
 * pool, and views beyond the item count are hidden. Each shown view gets its item's image and
 * stores the item as its tag, which its click handler reads to route.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.route.RouterJumpUtil
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 入驻商家的工厂
 */
class EnterpriseViewFactory : MenuItemViewFactory {
    /**
     * Pool reused across createItemViews calls. It grows to the largest item count seen (at most
     * six) and is never shrunk, so surplus views are hidden rather than removed.
     */
    private val viewList: MutableList<ImageView> = ArrayList()
    override fun getItemStyle(menuGroup: MenuGroup): Int {
        return super.getItemStyle(menuGroup)
    }

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult {
        // An empty menu list skips all work and yields a result with an empty view list.
        return withContext(Dispatchers.Default) {
            var result: MenuItemCreateResult = MenuItemCreateResult(listOf())
            val menus: List<MenuItem> = menuGroup.menus
            if (menus.isEmpty()) {
            } else {
                val viewCount = 6 //显示几个View
                // Keeps only indices 0 to 5, so nine menus give six items.
                val items: List<MenuItem> = menus.filterIndexed { index, data -> index < viewCount }
                val visibleViews: List<ImageView> = withContext(Dispatchers.Default) {
                    val visibleViewList: MutableList<ImageView> = ArrayList()
                    if (items.isEmpty()) {
                        visibleViewList
                    } else {
                        // A positive value means the pool must grow; a negative value means that
                        // many trailing pooled views are unused. For example, a pool of 6 and 4
                        // items give -2.
                        val diffCount: Int = items.size - viewList.size
                        if (diffCount > 0) { //图片不够，就创建
                            (0 until diffCount).forEach {
                                val view: ImageView = newImageView(context)
                                // The height is set once, after the first layout gives the view
                                // its real width.
                                view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                    override fun onGlobalLayout() {
                                        // Removed first so the layout change below does not run
                                        // this again.
                                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                        val width = view.width //广告位宽高比设置为2.54
                                        val lp = view.layoutParams
                                        // Width divided by 2.54, so a 720px wide view gets a
                                        // height of 283.
                                        val targetHeight = (width / 2.54).toInt()
                                        if (lp.height != targetHeight) {
                                            lp.height = targetHeight
                                            view.layoutParams = lp
                                        }
                                    }
                                })
                                viewList.add(view)
                            }
                        }
                        // View changes run on the main thread. withContext waits for this child
                        // coroutine, so visibleViewList is filled before the list is returned.
                        launch(Dispatchers.Main.immediate) {
                            if (diffCount < 0) {
                                (0 until Math.abs(diffCount)).forEach {
                                    // Counts down from the end of the pool. With a pool of 6 and a
                                    // diff of -2 it hides indices 5 and 4, leaving 0 to 3 for the
                                    // items.
                                    val index = viewList.size - 1 - it
                                    //隐藏多余的图片
                                    if (index >= 0)
                                        viewList[index].visibility = View.GONE
                                }
                            }
                            items.forEachIndexed { index, menuItem ->
                                val view: ImageView = viewList[index]
                                // The index is always within the pool here, because the pool was
                                // grown to at least items.size above.
                                view.loadRound(menuItem.iconUrl, 2) { placeholder(R.mipmap.placeholder_banner) }
                                // This tag is what the click listener in newImageView reads.
                                view.tag = menuItem
                                view.visibility = View.VISIBLE
                                visibleViewList.add(view)
                            }
                        }

                        visibleViewList
                    }
                }
                result = MenuItemCreateResult(visibleViews)
            }
            result
        }
    }

    private fun newImageView(context: Context): ImageView {
        // Built as a QMUIAlphaImageButton but handled only through the ImageView API.
        val iv: ImageView = QMUIAlphaImageButton(context)
        val padding = dp2px(context, 1)
        iv.setPadding(padding, padding, padding, padding)
        iv.setBackgroundResource(R.drawable.bg_gray_stroke_4dp)
        // The WRAP_CONTENT height is only a starting value; the layout listener replaces it with
        // the ratio height.
        iv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        iv.scaleType = ImageView.ScaleType.CENTER_CROP
        iv.setOnClickListener {
            // The tag is read at click time, so a reused view routes to its latest item. A tag
            // that is not a MenuItem passes null.
            val tag: Any? = iv.tag
            val item: MenuItem? = tag as? MenuItem
            RouterJumpUtil.onMenuItemJump(context, item)
        }
        return iv
    }

    override fun refresh() {
    }
}

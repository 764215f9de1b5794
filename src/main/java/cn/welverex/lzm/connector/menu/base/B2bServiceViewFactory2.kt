/*
 * Builds image views for a menu group; each shows the group's first menu item as a rounded,
 * center-cropped picture that opens a route when tapped. Views are cached in viewList across
 * calls. Missing views are created on Dispatchers.Default, then a child coroutine on the main
 * thread hides surplus views, sets tags, starts Coil loads and collects the views to show. Because
 * withContext waits for its child coroutines, the list passed to MenuItemCreateResult is full
 * before createItemViews returns. The number of views follows the entries in data, not the size of
 * menuGroup.menus.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.bean.getLocalResId
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.route.RouterJumpUtil
import coil.Coil
import coil.request.ImageRequest
import coil.target.ImageViewTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class B2bServiceViewFactory2 : MenuItemViewFactory {
    /**
     * Holds one entry, so each call yields one view; only the entry count is used, never its
     * value.
     */
    private val data: List<String> = listOf("1")
    /**
     * Views created by earlier calls, reused by position so repeat calls don't rebuild them; this
     * list only grows.
     */
    private val viewList = mutableListOf<B2bImageView>()

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult {
        return withContext(Dispatchers.Default) {
            val viewList = withContext(Dispatchers.Default) {
                val viewList = arrayListOf<View>()
                if (data.isEmpty()) {
                    return@withContext viewList
                }

                // Counts the views still needed. One entry and an empty cache gives 1, and one
                // cached view gives 0. The count is negative only when the cache holds more views
                // than data has entries.
                val size = data.size - this@B2bServiceViewFactory2.viewList.size
                if (size > 0) {
                    repeat(size) {
                        val shopImageView = B2bImageView(context)
                        shopImageView.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        shopImageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
                        shopImageView.setRadius(dp2px(context, 8))
                        // The listener reads the tag when the view is tapped, so it uses whatever
                        // item was last stored on the view.
                        shopImageView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val tag = v.getTag()
                                if (tag is MenuItem) {
                                    RouterJumpUtil.onMenuItemJump(context, tag)
                                } else {
                                    // Without a MenuItem tag, the tap falls back to a jump of type
                                    // 1003 to UrlManager.adminShopUrl().
                                    RouterJumpUtil.onJump(
                                        context,
                                        1003,
                                        JumpEntity(
                                            1003,
                                            0,
                                            UrlManager.adminShopUrl()
                                        )
                                    )
                                }
                            }
                        })

                        // Each view is stored in the field at once so the binding loop below can
                        // reach it by index.
                        this@B2bServiceViewFactory2.viewList.add(shopImageView)
                    }
                }

                // Runs as a child of the enclosing withContext, which does not finish until this
                // job has bound the views and filled the local list. All view changes happen on
                // the main thread.
                this@withContext.launch(Dispatchers.Main.immediate) {
                    if (size < 0) {
                        repeat(Math.abs(size)) {
                            // Walks back from the last cached view to hide the surplus tail. For
                            // example, 3 cached views and 1 entry give size -2, which hides
                            // indices 2 and 1.
                            val index = this@B2bServiceViewFactory2.viewList.size - it - 1
                            if (index >= 0) {
                                this@B2bServiceViewFactory2.viewList[index].setVisibility(View.GONE)
                            }
                        }
                    }

                    // Views are taken by position, so viewList must hold at least data.size views;
                    // the creation step above makes sure it does.
                    data.forEachIndexed { index, item ->

                        val cur = this@B2bServiceViewFactory2.viewList[index]

                        // Only the group's first menu is bound. A null or empty list gives an
                        // empty MenuItem and a null tag, so a tap uses the fallback jump.
                        val menuItem = menuGroup.menus?.let {
                            if (it.isEmpty()) {
                                cur.setTag(null)
                                return@let MenuItem()
                            } else {
                                return@let it[0].also {
                                    cur.setTag(it)
                                }
                            }
                        } ?: MenuItem().also { cur.setTag(null) }

                        //图片
                        val placeholderId = menuItem.getLocalResId(cur, "connector_admin_shop_img2")
                        // With no icon URL, the local placeholder is loaded directly, without the
                        // resizing callbacks.
                        if (menuItem.iconUrl.isNullOrEmpty()) {
                            val loader = Coil.imageLoader(cur.context)
                            val request = ImageRequest.Builder(cur.context)
                                .data(placeholderId)
                                .target(cur)
                                .build()
                            loader.enqueue(request)
                        } else {
                            val loader = Coil.imageLoader(cur.context)
                            val builder = ImageRequest.Builder(cur.context)
                                .data(menuItem.iconUrl)
                                .target(cur)
                            // The placeholder and the error image are the same local resource. The
                            // custom target set next replaces the plain target(cur) given above.
                            builder.error(placeholderId)
                                .placeholder(placeholderId)
                                .target(object : ImageViewTarget(cur) {
                                    // Resizes the view so its height keeps the drawable's aspect
                                    // ratio at the view's current width.
                                    override fun onSuccess(result: Drawable) {
                                        super.onSuccess(result)
                                        val width = cur.width
                                        val params = cur.layoutParams

                                        // Before layout the width is 0, and a drawable without a
                                        // fixed size reports -1, so no ratio can be computed. The
                                        // view then falls back to full width and wrapped height.
                                        if (width <= 0 || result.intrinsicWidth <= 0 || result.intrinsicHeight <= 0) {
                                            cur.layoutParams = ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                            )

                                            cur.setImageDrawable(result)

                                            return
                                        }

                                        // For example, a 750x300 drawable in a view 1080 pixels
                                        // wide gives 300 / 750 * 1080 = 432 pixels.
                                        val height = (result.intrinsicHeight.toFloat() / result.intrinsicWidth * width).toInt()

                                        params.width = width
                                        params.height = height
                                        cur.layoutParams = params

                                        cur.setImageDrawable(result)

                                    }

                                    // On failure the view keeps full width with a fixed 100dp
                                    // height, so the error image still has room.
                                    override fun onError(error: Drawable?) {
                                        super.onError(error)
                                        val params = cur.layoutParams
                                        params.width = ViewGroup.LayoutParams.MATCH_PARENT
                                        params.height = dp2px(context, 100)
                                        cur.layoutParams = params
                                    }
                                })

                            val request = builder.build()
                            loader.enqueue(request)
                        }

                        // Each bound view is made visible again in case an earlier call hid it.
                        // Only bound views go into the result.
                        cur.setVisibility(View.VISIBLE)
                        viewList.add(cur)
                    }
                }

                return@withContext viewList
            }

            // By this point the main-thread job has already filled viewList.
            return@withContext MenuItemCreateResult(viewList)
        }
    }

    override fun refresh() {

    }
}

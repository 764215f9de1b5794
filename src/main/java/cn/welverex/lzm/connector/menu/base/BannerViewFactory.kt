/*
 * Builds the top-banner menu item by asking IndexVm for banners, suspending until the LiveData
 * answer arrives, and returning one ImageView for the first banner or an empty list. The ImageView
 * and the latest BannerInfoEntity are kept in fields, so a later call reuses the same view and its
 * click handler reads the newest entity. The view's height is fixed from its width on its first
 * layout, and only then is the image loaded.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.route.RouterJumpUtil
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BannerViewFactory : MenuItemViewFactory {

    private var imageView: ImageView? = null
    private var bannerInfoEntity: BannerInfoEntity? = null

    override suspend fun createItemViews(context: Context, indexVm: IndexVm, owner: LifecycleOwner, menuGroup: MenuGroup): MenuItemCreateResult {
        // The LiveData observer is registered inside this block, and LiveData requires observe to
        // be called on the main thread.
        return withContext(Dispatchers.Main) {
            MenuItemCreateResult(indexVm.getTopBannerAwait(context, menuGroup, owner) ?: emptyList())
        }
    }

    /**
     * Requests up to 6 banners; the two flags are always opposite, chosen by menuGroup.isNet.
     */
    private suspend fun IndexVm.getTopBannerAwait(context: Context, menuGroup: MenuGroup, owner: LifecycleOwner): List<View>? = suspendCoroutine { cont ->
        this.getTopBanner(6, menuGroup.isNet, !menuGroup.isNet)
            .observe(owner, Observer {
                // Any state other than Success or Failure is ignored, so the coroutine stays
                // suspended until one of those two arrives.
                if (it.state == ResourceState.Success) {
                    val data = it.data
                    if (data.isNullOrEmpty()) {
                        cont.resume(null)
                    } else {
                        // Only the first banner is shown, even though up to six are requested.
                        initView(context, data[0], cont)
                    }
                } else if (it.state == ResourceState.Failure) {
                    cont.resume(null)
                }
            })
    }

    private fun initView(context: Context, entity: BannerInfoEntity, cont: Continuation<List<View>?>) {
        // Stored in a field because the click listener is created only once and must jump to the
        // most recent entity.
        this.bannerInfoEntity = entity
        GlobalScope.launch(Dispatchers.Default) {
            // The view is built on the first call only, and later calls reuse it.
            if (imageView == null) {
                imageView = ImageView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setOnClickListener {
                        RouterJumpUtil.onBannerJump(context, bannerInfoEntity)
                    }
                }
            }
            // A one-shot listener is added on every call and removes itself on the first layout
            // pass.
            imageView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    imageView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    // Keep the banner at a 355:120 width-to-height ratio
                    val height = (imageView!!.width.toFloat() / 355 * 120).toInt()
                    val lp = imageView!!.layoutParams
                    // The params are reassigned only when the height differs, which avoids an
                    // extra layout request.
                    if (lp.height != height) {
                        lp.height = height
                        imageView!!.layoutParams = lp
                    }

                    imageView!!.loadRound(entity.imageUrl, 4) {
                        placeholder(R.mipmap.placeholder_banner)
                    }
                }

            })
            // This resumes right away with the view, before layout runs, so the sizing and image
            // loading happen later in the listener.
            cont.resume(listOf(imageView!!))
        }
    }

    override fun refresh() {

    }

}

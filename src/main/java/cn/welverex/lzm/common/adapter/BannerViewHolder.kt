/*
 * Holds one full-size, center-cropped ImageView for a banner page and loads an image path into it.
 * The load is plain through Coil when radius is 0 and rounded through loadRound otherwise, with
 * the banner placeholder shown while loading and on error. bind records the position, so an
 * optional click can open ImageBrowseActivity at that image within the full path list.
 */
package cn.welverex.lzm.common.adapter

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.loadRound
import coil.imageLoader
import coil.request.ImageRequest

class BannerViewHolder(
    var view: ImageView, pathList: List<String>? = null,
    clickAble: Boolean = false, private val radius: Int = 0
) :
    RecyclerView.ViewHolder(view) {
    private var path: String? = null
    private var index: Int = 0

    init {
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        // The listener is set only when clickAble is true. It does nothing unless the view's
        // context is an Activity and pathList has entries.
        if (clickAble)
            view.setOnClickListener {
                val activity = view.context as? Activity
                if (activity != null && !pathList.isNullOrEmpty()) {
                    ImageBrowseActivity.launch(
                        activity,
                        view, pathList, index
                    )
                }
            }
    }

    fun bind(path: String, position: Int) {
        this.path = path
        // Kept so that a later click passes the last bound position as the start index; for
        // example, a holder bound at position 2 opens the browser with index 2.
        this.index = position
        if (radius == 0) {
            val imageLoader = view.context.imageLoader
            val request = ImageRequest.Builder(view.context)
                .data(path)
                .target(view)
                .placeholder(R.mipmap.placeholder_banner)
                .error(R.mipmap.placeholder_banner)
                .build()
            imageLoader.enqueue(request)
        } else
            view.loadRound(path, radius) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
    }
}

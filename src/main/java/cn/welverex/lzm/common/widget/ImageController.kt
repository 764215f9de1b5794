/*
 * Fills a fixed list of image slots from a URL list, slot i taking URL i, and when asked wires
 * each filled slot to open the whole list in the image browser at that slot. Implementers supply
 * the slots and the activity. Every call resets each slot's image and tap handling, so it can be
 * called again with new URLs.
 */
package cn.welverex.lzm.common.widget

import android.app.Activity
import android.view.View
import android.widget.ImageView
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.loadPath

/**
 * Binds image URLs to a fixed set of ImageViews, e.g. one layout of [ImageListView].
 */
interface ImageController {

    /** The activity a tap opens the large images from; without it a tap does nothing. */
    val activity: Activity?

    /** The image slots, in the order of the URLs. */
    val imageViewList: MutableList<ImageView>

    /**
     * Loads the first URLs into the slots (extra URLs get no slot; a slot without a URL is
     * cleared). With [click], tapping a slot opens all the URLs in [ImageBrowseActivity] at that
     * image.
     */
    fun showContent(imgUrls: List<String>, click: Boolean) {
        imageViewList.forEachIndexed { index, imageView ->
            val url = imgUrls.getOrNull(index)
            // Slots past the end of the list are emptied and made inert: with 2 URLs and 3 slots,
            // the third is cleared and stops taking taps.
            if (url == null) {
                imageView.setImageDrawable(null)
                imageView.setOnClickListener(null)
                imageView.isClickable = false
                return@forEachIndexed
            }
            imageView.loadPath(url)
            if (click) {
                imageView.setOnClickListener { v: View ->
                    activity?.let {
                        ImageBrowseActivity.launch(it, transitionView = v, uris = imgUrls, position = index)
                    }
                }
            } else {
                imageView.setOnClickListener(null)
                imageView.isClickable = false
            }
        }
    }
}

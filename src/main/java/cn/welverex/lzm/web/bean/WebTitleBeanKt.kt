/*
 * Loads an action's icon into an ImageView through Coil's shared image loader, using the remote
 * URL when one is set and a local mipmap otherwise.
 */
package cn.welverex.lzm.web.bean

import android.text.TextUtils
import android.widget.ImageView

import coil.imageLoader
import coil.request.ImageRequest

fun WebTitleAction.loadIcon(imageView: ImageView, localIconName: String): Unit = imageView.run {
    // A null or empty icon falls back to localIconName.
    val iconName = if (!TextUtils.isEmpty(icon)) icon else localIconName
    // getIdentifier returns 0 when the app's package has no mipmap with that name.
    val id = resources.getIdentifier(iconName, "mipmap", context.packageName)
    if (iconUrl.isNullOrEmpty()) {
        context.imageLoader.enqueue(
            ImageRequest.Builder(context)
                .data(id)
                .target(this)
                .build()
        )
    } else {
        // The local mipmap shows while the URL loads and again if loading fails.
        context.imageLoader.enqueue(
            ImageRequest.Builder(context)
                .data(iconUrl)
                .target(this)
                .placeholder(id)
                .error(id)
                .build()
        )
    }
}

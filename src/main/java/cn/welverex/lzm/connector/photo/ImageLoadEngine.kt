/*
 * Gives the picture selector one ImageEngine that sends every load through the loader from
 * UiUtils.getCoilLoader(). Each load method splits three ways. A null or empty url sets the
 * placeholder_banner mipmap directly. A path that FileUtl.isLocalPath accepts is loaded as a File,
 * and anything else is passed to Coil as a string. The methods differ only in decode size and in
 * whether a failure listener is attached; only grid thumbnails attach one, so only they fall back
 * to a video frame.
 */
package cn.welverex.lzm.connector.photo

import android.content.Context
import android.widget.ImageView

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils

import coil.request.ImageRequest

import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.utils.ActivityCompatHelper

import java.io.File

/**
 * describe： 图片加载引擎
 *
 */
class ImageLoadEngine private constructor() : ImageEngine {

    companion object {

        /**
         * Built on first access; Kotlin's lazy is synchronized by default, so concurrent first
         * calls still create one engine, and the private constructor makes this the only way to
         * get one.
         */
        val instance: ImageLoadEngine by lazy { ImageLoadEngine() }

    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        val coilLoader = UiUtils.getCoilLoader()
        val errorDrawableResId = R.mipmap.placeholder_banner
        // An empty url never reaches Coil: the mipmap is set synchronously, and any exception from
        // setImageResource is caught so binding carries on.
        if (url.isEmpty()) {
            try {
                imageView.setImageResource(errorDrawableResId)
            } catch (e: Exception) {
            }
        } else if (FileUtl.isLocalPath(url)) {
            // The request uses the view's own context, while the listener gets the caller's
            // context. A 200x200 size makes Coil downsample toward that bound instead of decoding
            // at full resolution, so a 4000x3000 photo is never decoded at full size for a grid
            // cell.
            val imageRequest = ImageRequest.Builder(imageView.context)
                .data(File(url))
                .target(imageView)
                .placeholder(cn.welverex.lzm.connector.R.color.c9)
                .error(cn.welverex.lzm.connector.R.color.c9)
                .size(200, 200)
                .listener(LocalPathFallbackListener(context, url, imageView))
                .build()
            // enqueue returns at once; the placeholder colour shows until the image or the error
            // colour arrives, and on error the listener issues its video-frame retry.
            coilLoader.enqueue(imageRequest)
        } else {
            // Remote urls stay strings so Coil resolves the scheme itself; this branch uses the
            // same thumbnail size and retry listener as the local branch.
            val imageRequest = ImageRequest.Builder(imageView.context)
                .data(url)
                .target(imageView)
                .size(200, 200)
                .placeholder(cn.welverex.lzm.connector.R.color.c9)
                .error(cn.welverex.lzm.connector.R.color.c9)
                .listener(RemotePathFallbackListener(context, url, imageView))
                .build()
            coilLoader.enqueue(imageRequest)
        }
    }

    override fun pauseRequests(context: Context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
        }
    }

    override fun resumeRequests(context: Context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
        }
    }

    /**
     * Full-size load with no size override and no listener, so a failed decode leaves the error
     * colour in place; a null imageView returns before any work.
     */
    override fun loadImage(context: Context, url: String?, imageView: ImageView?) {
        imageView ?: return
        val coilLoader = UiUtils.getCoilLoader()
        val errorDrawableResId = R.mipmap.placeholder_banner
        if (url.isNullOrEmpty()) {
            try {
                imageView.setImageResource(errorDrawableResId)
            } catch (e: Exception) {
            }
        } else if (FileUtl.isLocalPath(url)) {
            val imageRequest = ImageRequest.Builder(imageView.context)
                .data(File(url))
                .target(imageView)
                .placeholder(cn.welverex.lzm.connector.R.color.c9)
                .error(cn.welverex.lzm.connector.R.color.c9)
                .build()
            coilLoader.enqueue(imageRequest)
        } else {
            val imageRequest = ImageRequest.Builder(imageView.context)
                .data(url)
                .target(imageView)
                .placeholder(cn.welverex.lzm.connector.R.color.c9)
                .error(cn.welverex.lzm.connector.R.color.c9)
                .build()
            coilLoader.enqueue(imageRequest)
        }
    }

    /**
     * Follows the same path as the three-argument loadImage; the request sets no size, so Coil
     * sizes it from the target view.
     */
    override fun loadImage(context: Context, imageView: ImageView?, url: String?, maxWidth: Int, maxHeight: Int) {
        imageView ?: return
        val coilLoader = UiUtils.getCoilLoader()
        val errorDrawableResId = R.mipmap.placeholder_banner
        if (url.isNullOrEmpty()) {
            try {
                imageView.setImageResource(errorDrawableResId)
            } catch (e: Exception) {
            }
        } else if (FileUtl.isLocalPath(url)) {
            val imageRequest = ImageRequest.Builder(imageView.context)
                .data(File(url))
                .target(imageView)
                .placeholder(cn.welverex.lzm.connector.R.color.c9)
                .error(cn.welverex.lzm.connector.R.color.c9)
                .build()
            coilLoader.enqueue(imageRequest)
        } else {
            val imageRequest = ImageRequest.Builder(imageView.context)
                .data(url)
                .target(imageView)
                .placeholder(cn.welverex.lzm.connector.R.color.c9)
                .error(cn.welverex.lzm.connector.R.color.c9)
                .build()
            coilLoader.enqueue(imageRequest)
        }
    }

    /**
     * Album covers are decoded at 180x180 and, unlike grid thumbnails, get no video-frame
     * fallback.
     */
    override fun loadAlbumCover(context: Context, url: String?, imageView: ImageView?) {
        imageView ?: return
        val coilLoader = UiUtils.getCoilLoader()
        val errorDrawableResId = R.mipmap.placeholder_banner
        if (url.isNullOrEmpty()) {
            try {
                imageView.setImageResource(errorDrawableResId)
            } catch (e: Exception) {
            }
        } else if (FileUtl.isLocalPath(url)) {
            val imageRequest = ImageRequest.Builder(imageView.context)
                .data(File(url))
                .target(imageView)
                .placeholder(cn.welverex.lzm.connector.R.color.c9)
                .error(cn.welverex.lzm.connector.R.color.c9)
                .size(180, 180)
                .build()
            coilLoader.enqueue(imageRequest)
        } else {
            val imageRequest = ImageRequest.Builder(imageView.context)
                .data(url)
                .target(imageView)
                .placeholder(cn.welverex.lzm.connector.R.color.c9)
                .error(cn.welverex.lzm.connector.R.color.c9)
                .size(180, 180)
                .build()
            coilLoader.enqueue(imageRequest)
        }

    }

}

/*
 * Builds Coil image requests and sets up the app-wide Coil image loader. The companion's
 * coilLoader property is built when the companion is first used. It gets a GIF decoder chosen by
 * API level and is then registered as Coil's default loader. downloadImage fetches through
 * whatever loader Coil currently returns.
 */
package cn.welverex.lzm.common.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ImageView
import cn.welverex.lzm.common.BaseApp
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest

class UiUtils {
    companion object {
        fun setImageResource(imageView: ImageView, drawableResId: Int, colorResId: Int) {
            imageView.setSvgImage(drawableResId, colorResId)
        }

        /**
         * Suspends until Coil finishes the request, so it must be called from a coroutine. It
         * returns the result's drawable, which can be null when a load fails and no error drawable
         * is set.
         */
        suspend fun downloadImage(context: Context,path:String): Drawable? {
            val request = ImageRequest.Builder(context)
                .data(path)
                .build()
            val loader = Coil.imageLoader(request.context)
            val result = loader.execute(request)

            val drawable = result.drawable

            return drawable
        }

        // Created eagerly and registered as Coil's default loader, with GIF support
        val coilLoader: ImageLoader = run {
            val builder = ImageLoader.Builder(BaseApp.instance()).apply {

                val registry = ComponentRegistry.Builder().apply {
                    // API 28 and above decode animated images with the platform ImageDecoder.
                    // Older versions fall back to Coil's own GifDecoder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        add(ImageDecoderDecoder())
                    } else {
                        add(GifDecoder())
                    }
                }.build()

                componentRegistry(registry)
            }.build()

            // Registering the loader here means later Coil.imageLoader calls, such as the one in
            // downloadImage, get this GIF-capable instance.
            Coil.setImageLoader(builder)

            builder
        }

        @JvmName("coilLoaderOf")
        fun getCoilLoader(): ImageLoader = coilLoader


    }
}

/*
 * Opens a named file from the app's assets, and logs and returns null instead of throwing when it
 * cannot be opened.
 */
package cn.welverex.lzm.common.net.loader

import android.content.Context

import com.orhanobut.logger.Logger

import java.io.InputStream

class DefaultAssetLoader(
    val t: String
) : ResourceLoader<String> {

    override fun load(context: Context): InputStream? {
        return try {
            context.assets.open(t)
        } catch (e: Exception) {
            Logger.e("加载asset资源出错！！！")
            null
        }
    }
}

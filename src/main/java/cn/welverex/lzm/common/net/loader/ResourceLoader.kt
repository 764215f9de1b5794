package cn.welverex.lzm.common.net.loader

import android.content.Context

import java.io.IOException
import java.io.InputStream

/**
 * 资源加载器
 */
interface ResourceLoader<T> {

    /**
     * 加载资源
     * @param context Context
     * @return InputStream 加载到的资源字节流，如果加载失败，则返回null
     */
    @Throws(IOException::class)
    fun load(context: Context): InputStream?
}

/*
 * Wraps lookups on the application's Resources object, reached through BaseApp.instance(), and
 * finds resource IDs by reflection on generated R classes.
 */
package cn.welverex.lzm.common.util

import android.graphics.drawable.Drawable

import cn.welverex.lzm.common.BaseApp

object ResUtil {

    fun str(id: Int): String {
        return BaseApp.instance().resources.getString(id)
    }

    fun color(id: Int): Int {
        return BaseApp.instance().resources.getColor(id)
    }

    /**
     * Returns whole pixels, truncating any fraction.
     */
    fun dimension(id: Int): Int {
        return BaseApp.instance().resources.getDimensionPixelOffset(id)
    }

    fun drawable(id: Int): Drawable {
        return BaseApp.instance().resources.getDrawable(id)
    }

    /**
     * 获取资源ID
     * @param packageName 应用包名
     * @param className 类名
     * @param idName 字段名
     */
    fun getResId(packageName: String, className: String, idName: String): Int {
        var id = 0
        try {
            // Resource types are nested classes, so the name looks like pkg.R$drawable.
            val clazz = Class.forName("$packageName.R\$$className")
            val field = clazz.getField(idName)
            id = field.getInt(clazz)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stays 0 if the class or field cannot be found or read.
        return id
    }
}

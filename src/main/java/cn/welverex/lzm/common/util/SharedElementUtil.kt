/*
 * Encodes a URL and list position as JSON to serve as a shared-element transition name, and
 * decodes such names back into a TransitionBean.
 */
package cn.welverex.lzm.common.util

import cn.welverex.lzm.common.data.entity.TransitionBean

import com.google.gson.Gson

object SharedElementUtil {

    fun getTransitionName(url: String?, position: Int): String {
        val gson = Gson()
        val transitionBean = TransitionBean()
        transitionBean.url = url
        transitionBean.position = position
        return gson.toJson(transitionBean, TransitionBean::class.java)
    }

    fun getTransitionBean(jsonStr: String?): TransitionBean? {
        val gson = Gson()
        var transitionName: TransitionBean? = null
        try {
            transitionName = gson.fromJson(jsonStr, TransitionBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Null if the JSON fails to parse; Gson also returns null for null input.
        return transitionName
    }
}

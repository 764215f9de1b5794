/*
 * Forwards resume and pause events to a router-provided analytics service, which is looked up
 * once; calls are skipped if it is null.
 */
package cn.welverex.lzm.common.connector

import android.content.Context

import cn.welverex.lzm.common.util.ARouterUtil

object UmengAgentHelper {
    val service by lazy {
        ARouterUtil.navigation("/connector/umeng_agent") as UmengEventService?
    }

    fun onResume(context: Context) {
        service?.onResume(context)
    }

    fun onPause(context: Context) {
        service?.onPause(context)
    }

}

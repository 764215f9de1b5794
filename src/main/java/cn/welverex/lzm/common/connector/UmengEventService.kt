/*
 * Declares a router-provided service that receives resume and pause events with a Context.
 */
package cn.welverex.lzm.common.connector

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

interface UmengEventService : IProvider {

    fun onResume(context: Context)

    fun onPause(context: Context)

}

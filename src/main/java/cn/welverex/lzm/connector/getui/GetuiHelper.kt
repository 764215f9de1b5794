/*
 * Routing-provided service whose showForceMessage does nothing unless an implementation overrides
 * it.
 */
package cn.welverex.lzm.connector.getui

import android.content.Context

import cn.welverex.lzm.connector.push.entity.PushMessage

import com.alibaba.android.arouter.facade.template.IProvider

interface GetuiHelper : IProvider {
    fun showForceMessage(context: Context, pushMessage: PushMessage) {

    }
}

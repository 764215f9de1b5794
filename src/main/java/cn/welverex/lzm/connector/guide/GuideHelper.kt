/*
 * Routing-provided service with a single Boolean-returning showGuide call.
 */
package cn.welverex.lzm.connector.guide

import com.alibaba.android.arouter.facade.template.IProvider

interface GuideHelper : IProvider {
    fun showGuide(): Boolean
}

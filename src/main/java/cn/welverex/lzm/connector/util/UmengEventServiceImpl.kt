/*
 * Implements the analytics event service by forwarding page resume and pause to MobclickAgent.
 * ARouter registers it under the connector route path, and init does nothing.
 */
package cn.welverex.lzm.connector.util

import android.content.Context
import cn.welverex.lzm.common.connector.UmengEventService
import cn.welverex.lzm.common.route.ConnectorPath
import com.alibaba.android.arouter.facade.annotation.Route
import com.umeng.analytics.MobclickAgent

@Route(path = ConnectorPath.UMENG_BASE_AGENT)
class UmengEventServiceImpl : UmengEventService {

    override fun init(context: Context) {}

    override fun onResume(context: Context) {
        MobclickAgent.onResume(context)
    }

    override fun onPause(context: Context) {
        MobclickAgent.onPause(context)
    }
}

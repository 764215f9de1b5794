package cn.welverex.lzm.scaffold.config

import android.content.Context

import cn.welverex.lzm.common.connector.StartUpConfig

/**
 * Default startup configuration; init does nothing.
 */
class StartUpConfigDefaultImpl : StartUpConfig() {
    override fun init(context: Context) {
    }
}

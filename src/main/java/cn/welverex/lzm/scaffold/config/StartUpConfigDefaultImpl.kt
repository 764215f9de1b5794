/*
 * Registers an ARouter start-up configuration whose init does nothing, so this default adds no
 * start-up work.
 */
package cn.welverex.lzm.scaffold.config

import android.content.Context

import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.route.ScaffoldPath
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = ScaffoldPath.START_UP_CONFIG_DEFAULT_IMPL)
class StartUpConfigDefaultImpl : StartUpConfig() {
    override fun init(context: Context) {
    }
}

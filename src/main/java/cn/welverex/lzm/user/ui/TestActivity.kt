/*
 * On setup, it sets its layout and immediately routes to "/user/login", passing an int extra
 * "test" of 100.
 */
package cn.welverex.lzm.user.ui

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.user.R

class TestActivity : BaseActivity() {
    override fun setup() {
        setContentView(R.layout.activity_test)
        ARouterUtil.getARouter().build("/user/login").run {
            withInt("test", 100)
        }.navigation(this)
    }


}

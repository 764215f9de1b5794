/*
 * Shows the message-centre screen at the UserPath.USER_MSG_CENTER route by inflating its layout,
 * with no further setup.
 */
package cn.welverex.lzm.user.ui

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.route.UserPath
import cn.welverex.lzm.user.R

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = UserPath.USER_MSG_CENTER)
class MsgCenterActivity : BaseActivity() {
    override fun setup() {
        setContentView(R.layout.user_activity_msg_center)
    }
}

package cn.welverex.lzm.user.ui

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.connector.route.ARouterPathConstant
import cn.welverex.lzm.user.R

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = ARouterPathConstant.MSG_CENTER_ACT)
class MsgCenterActivity : BaseActivity() {
    /**
     * The page only inflates its layout; it adds no title bar or listeners here.
     */
    override fun setup() {
        setContentView(R.layout.user_activity_msg_center)
    }
}

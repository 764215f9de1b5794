/*
 * Shows the splash image behind the consent dialog, and the screen is left only through the
 * dialog's answer because back is ignored.
 */
package cn.welverex.lzm.scaffold.ui

import android.content.Context
import cn.welverex.lzm.common.route.ScaffoldPath
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.ui.dialog.ProtocolAgreeDialog
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * First-run guide: asks for consent to the protocols. Agreeing goes back to the main flow,
 * refusing leaves the app.
 */
@Route(path = ScaffoldPath.GUIDE_PAGE)
class GuideActivity : BaseActivity() {

    override fun setup() {
        window.decorView.setBackgroundResource(R.drawable.splash)
        // The fragment manager keeps the dialog across recreation, so a tag match means one is
        // already showing and no second is added.
        if (supportFragmentManager.findFragmentByTag(ProtocolAgreeDialog.TAG) != null) return
        ProtocolAgreeDialog().apply {
            // On refusal finishAffinity closes this activity and those below it in the task;
            // finish then closes the guide in both cases.
            onAgreeListener = { agreed ->
                if (agreed) MainActivity.lunch(this@GuideActivity) else finishAffinity()
                finish()
            }
        }.show(supportFragmentManager, ProtocolAgreeDialog.TAG)
    }

    override fun onBackPressed() {
    }

    companion object {
        /**
         * Opens the guide by its route path.
         */
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, ScaffoldPath.GUIDE_PAGE)
        }
    }
}

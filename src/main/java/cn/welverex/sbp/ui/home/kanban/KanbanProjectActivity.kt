/*
 * Shows a translucent panel with shortcuts for work orders and patrol. Tapping a shortcut closes
 * the panel and posts a string event on the default EventBus for a subscriber to act on. Tapping
 * the placeholder area just closes it. The patrol shortcut is hidden when Config.lastProjectId is
 * 16.
 */
package cn.welverex.sbp.ui.home.kanban

import com.alibaba.android.arouter.facade.annotation.Route

import android.app.Activity
import android.view.View
import android.widget.LinearLayout

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config

import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import org.greenrobot.eventbus.EventBus

@Route(path = "/sbp/KanbanProjectActivity")
class KanbanProjectActivity : BaseActivity() {

    override fun setup() {
        // The status bar is made translucent before the layout is set, and the title row is then
        // padded so it sits below the status bar.
        QMUIStatusBarHelper.translucent(this)
        setContentView(R.layout.activity_kanban_project)
        findViewById<LinearLayout>(R.id.llTitle)!!.addStatusBarTopPadding()
        findViewById<View>(R.id.viewPlaceholder).setOnClickListener { onBackPressed() }
        // The panel is closed first, then the string is posted; subscribers match on this exact
        // text.
        findViewById<LinearLayout>(R.id.llGongDan).setOnClickListener { onBackPressed();EventBus.getDefault().post("kan_ban_gong") }
        // Visibility is decided only once in setup, so a later change to lastProjectId does not
        // update an open panel.
        if(Config.lastProjectId == 16){
            findViewById<LinearLayout>(R.id.llXunGen).visibility= View.GONE;
        }
        else{
            findViewById<LinearLayout>(R.id.llXunGen).visibility= View.VISIBLE;
        }
        findViewById<LinearLayout>(R.id.llXunGen).setOnClickListener { onBackPressed();EventBus.getDefault().post("kan_ban_xungeng") }
    }

    companion object {
        /**
         * Opens the panel through the same route path declared on the class.
         */
        fun lunch(activity: Activity) {
            ARouterUtil.getARouter().build("/sbp/KanbanProjectActivity").navigation(activity)
        }
    }
}

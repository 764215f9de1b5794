/*
 * Finishes the given BaseActivity when the title bar view it is set on is clicked.
 */
package cn.welverex.lzm.web.fragment

import android.view.View
import cn.welverex.lzm.common.ui.BaseActivity

class TitleBarBackClickListener(private val activity: BaseActivity) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        activity.finish()
    }
}

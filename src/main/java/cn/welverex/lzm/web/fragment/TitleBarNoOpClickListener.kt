/*
 * Accepts clicks and does nothing with them.
 */
package cn.welverex.lzm.web.fragment

import android.view.View

class TitleBarNoOpClickListener : View.OnClickListener {

    override fun onClick(p0: View?) {
    }
}

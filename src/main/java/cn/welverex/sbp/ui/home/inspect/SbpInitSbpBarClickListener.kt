/*
 * Click listener for the top bar's right text view; its onClick does nothing.
 */
package cn.welverex.sbp.ui.home.inspect

import android.view.View

internal class SbpInitSbpBarClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}

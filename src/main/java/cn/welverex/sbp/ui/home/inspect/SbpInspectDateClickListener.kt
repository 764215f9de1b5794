/*
 * Opens a DateRangeDialog for the inspect activity's current page. Any dialog already shown under
 * the class-name tag is first removed synchronously. The new one is then shown with that page's
 * startTime and endTime. The picked range goes to the current page's refreshData.
 */
package cn.welverex.sbp.ui.home.inspect

import android.view.View

import cn.welverex.sbp.dialog.DateRangeDialog

/**
 * 日期选择的点击事件
 */
internal class SbpInspectDateClickListener(private val aty: SbpInspectAty) : View.OnClickListener {
    override fun onClick(v: View) {
        aty.let {
            val simpleName = DateRangeDialog::class.java.simpleName
            val findFragment = it.supportFragmentManager.findFragmentByTag(simpleName)
            val old = findFragment as? DateRangeDialog
            if (old != null) {
                it.supportFragmentManager.beginTransaction().apply {
                    remove(old)
                    // Committing now makes the removal finish before show reuses the same tag, so
                    // two dialogs never share it.
                    commitNowAllowingStateLoss()
                }
            }
            DateRangeDialog().apply {
                // The current page is looked up when a range is picked, not when the dialog
                // opened.
                listener = { startTime, endTime ->
                    aty.getCurFragment()?.refreshData(start = startTime, end = endTime)
                }
            }.show(
                it.supportFragmentManager,
                simpleName,
                aty.getCurFragment()?.startTime,
                aty.getCurFragment()?.endTime
            )
        }
    }
}

/*
 * Gives each tab a bold, centred 15sp TextView with 14dp top and 7dp bottom padding, for
 * TabLayoutMediator to use at each pager position. Position 0 starts in c1 and every other
 * position in c6. These are the same selected and unselected colours that
 * SbpInspectTabSelectedListener applies. setTotal in SbpInspectAty relies on this TextView to
 * write the label counts.
 */
package cn.welverex.sbp.ui.home.inspect

import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

internal class SbpInspectTabConfigurator(private val activity: FragmentActivity):
    TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, i: Int) {
        val textView = TextView(activity)
        textView.setPadding(
            0,
            activity.dp2px(14),
            0,
            activity.dp2px(7)
        )
        textView.textSize = 15f
        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        textView.gravity = Gravity.CENTER
        textView.setTextColor(
            ContextCompat.getColor(
                activity,
                if (i == 0) {
                    R.color.c1
                } else {
                    R.color.c6
                }
            )
        )
        tab.customView = textView
    }
}

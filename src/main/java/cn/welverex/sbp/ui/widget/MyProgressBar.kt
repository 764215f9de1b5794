/*
 * Forces the progress bar to a fixed 70 by 70 dip square, whatever measure specs its parent passes
 * in.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.qmuiteam.qmui.kotlin.dip

class MyProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet) : ProgressBar(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(dip(70), dip(70))
    }
}

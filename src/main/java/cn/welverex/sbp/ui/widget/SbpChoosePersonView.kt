/*
 * A horizontal, clickable row that shows a title and a summary of chosen names. The constructor
 * inflates its layout into itself and reads the title from styled attribute index 0. setTitle can
 * replace that title later, and setValue fills in the names and a count.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import cn.welverex.sbp.R
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import kotlinx.android.synthetic.main.sbp_layout_choose_person.view.*

class SbpChoosePersonView : QMUIAlphaLinearLayout {

    constructor(context: Context, attr: AttributeSet? = null) : super(context, attr) {
        orientation = HORIZONTAL
        isFocusable = true
        isClickable = true
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.color.c11)
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_choose_person, this, true)
        // The title must be read before recycle() below, because the TypedArray cannot be used
        // after it is recycled.
        val ta = context.obtainStyledAttributes(attr, R.styleable.SbpChoosePersonView)
        val title = ta.getString(0)
        tvTitle.text = title
        ta.recycle()
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setValue(list: List<String>, showNum: Boolean = true) {
        tvName.text = list.joinToString("/")
        val num = list.size
        // For example, ["A","B"] shows "A/B (2人)". An empty list shows nothing in either field,
        // even when showNum is true.
        tvNum.text = if (showNum && num > 0) "(${num}人)" else ""
    }
}

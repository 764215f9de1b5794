/*
 * A two-option picker laid out in a row: it inflates a title and two option labels and marks the
 * chosen option with a leading icon. Tapping either label calls select, which clamps the index,
 * swaps both icons and notifies changeListener. getSelectText reads back the label of the current
 * choice. The constructor applies texts from styled attributes or defaults and then selects option
 * 0, while changeListener is still null, so no callback fires for that first selection.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R
import kotlinx.android.synthetic.main.sbp_layout_audit_select.view.*

class AuditSelectView(context: Context, attr: AttributeSet? = null) : LinearLayout(context, attr) {

    // Kept at 0 or 1 by select; assigning it directly changes neither the icons nor notifies the
    // listener.
    var selectIndex = 0
    var changeListener: ((index: Int) -> Unit)? = null

    // Callers use both the property and the setter form; the JVM name keeps this apart from the
    // property's own accessor.
    @JvmName("selectIndexOf")
    fun getSelectIndex() = selectIndex

    @JvmName("changeListenerOf")
    fun setChangeListener(listener: (index: Int) -> Unit) {
        changeListener = listener
    }

    // Built on the first call to select; the pass and not-pass icons are one vector tinted with
    // two different colours.
    private val unSelectDrawable: Drawable? by lazy {
        R.drawable.sbp_icon_un_select.toDrawable(context)
    }

    private val passSelectDrawable: Drawable? by lazy {
        R.drawable.sbp_svg_audit_select.toDrawable(context, R.color.c1)
    }

    private val unPassSelectDrawable: Drawable? by lazy {
        R.drawable.sbp_svg_audit_select.toDrawable(context, R.color.c3)
    }

    init {
        orientation = HORIZONTAL
        isFocusable = false
        isClickable = false
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_audit_select, this, true)

        var title: String?
        var text1: String?
        var text2: String?

        context.obtainStyledAttributes(attr, R.styleable.AuditSelectView).apply {
            // Values are read by position in the AuditSelectView styleable array: index 2 is the
            // title and 0 and 1 are the two labels. They are copied to locals, so recycling next
            // is fine.
            title = getString(2)
            text1 = getString(0)
            text2 = getString(1)
            recycle()

            // Missing or blank attributes fall back to fixed default texts, so the non-null
            // assertions below cannot fail.
            title = if (title.isNullOrBlank()) "审核结果" else title
            text1 = if (text1.isNullOrBlank()) "通过" else text1
            text2 = if (text2.isNullOrBlank()) "不通过" else text2

            setValue(title!!, text1!!, text2!!)
        }

        tvText1.setOnClickListener {
            select(0)
        }
        tvText2.setOnClickListener {
            select(1)
        }
        select(0)
    }

    // Any index other than 0 returns the second label.
    fun getSelectText() = if (selectIndex == 0) tvText1.text.toString() else tvText2.text.toString()

    fun setValue(title: String, text1: String, text2: String) {
        tv1.text = title
        tvText1.text = text1
        tvText2.text = text2
    }

    fun select(position: Int) {
        // Out-of-range input is clamped, not rejected: select(5) stores 1 and select(-3) stores 0.
        selectIndex = when {
            position < 0 -> 0
            position > 1 -> 1
            else -> position
        }
        val drawable1: Drawable?
        val drawable2: Drawable?
        if (selectIndex == 0) {
            drawable1 = passSelectDrawable
            drawable2 = unSelectDrawable
        } else {
            drawable1 = unSelectDrawable
            drawable2 = unPassSelectDrawable
        }

        // Relative bounds put the icon on the start side, before the text in left-to-right
        // layouts.
        tvText1.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable1, null, null, null)
        tvText2.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable2, null, null, null)
        // Fires on every call, including a repeat selection of the same option.
        changeListener?.invoke(selectIndex)
    }
}

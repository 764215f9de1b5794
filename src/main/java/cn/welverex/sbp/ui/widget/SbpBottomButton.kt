/*
 * A footer bar holding a single confirm text view, whose label comes from the btn_text attribute
 * and otherwise from the confirm string. Clicks on that text view are forwarded to clickListener,
 * and its enabled state is set through setBtnEnable or btnEnable. The withEditText extensions
 * start the button disabled and then enable it only while the paired input holds non-blank text.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RelativeLayout
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class SbpBottomButton @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) :
    RelativeLayout(context, attr) {
    /**
     * Read at click time, so it can be set after construction; while it is null, clicks do
     * nothing.
     */
    var clickListener: OnClickListener? = null

    // Callers use both the property and the setter form; the JVM name keeps this apart from the
    // property's own accessor.
    @JvmName("clickListenerOf")
    fun setClickListener(listener: OnClickListener) {
        clickListener = listener
    }

    init {
        setBackgroundResource(R.color.c11)
        // Applies 15dp of padding left and right and 10dp top and bottom.
        dp2px(context, 15).also { setPadding(it, dp2px(context, 10), it, dp2px(context, 10)) }
        // The container itself takes no focus or clicks; only the inner text view reacts.
        isFocusable = false
        isClickable = false
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_btn_bottom, this, true)
        val typeArray = context.obtainStyledAttributes(attr, R.styleable.SbpBottomButton)
        // When the attribute is absent, the label falls back to the confirm string.
        val btnStr = typeArray.getString(R.styleable.SbpBottomButton_btn_text) ?: context.getString(R.string.confirm)
        // The typed array is recycled right after its one value is read.
        typeArray.recycle()
        findViewById<QMUIAlphaTextView>(R.id.tvConfirm).text = btnStr
        findViewById<QMUIAlphaTextView>(R.id.tvConfirm).setOnClickListener {
            clickListener?.onClick(it)
        }
    }

    fun setBtnEnable(enable: Boolean) {
        findViewById<QMUIAlphaTextView>(R.id.tvConfirm).isEnabled = enable
    }

    // Property form of setBtnEnable, which some callers use; the JVM name keeps its setter apart
    // from setBtnEnable.
    var btnEnable: Boolean
        get() = findViewById<QMUIAlphaTextView>(R.id.tvConfirm).isEnabled
        @JvmName("btnEnableTo") set(value) = setBtnEnable(value)

    fun setBtnText(text: String) {
        findViewById<QMUIAlphaTextView>(R.id.tvConfirm).text = text
    }
}

/**
 * 本质上还是注册监听 设置按钮可用
 */
inline fun SbpBottomButton.withEditText(et: EditText) {
    // The button starts disabled even if the field already has text, and it only changes on the
    // next edit.
    setBtnEnable(false)
    et.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Whitespace-only input counts as empty and keeps the button disabled.
            setBtnEnable(s.toString().isNotBlank())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}

inline fun SbpBottomButton.withEditText(et: EditWithQuickView) {
    setBtnEnable(false)
    // Null or blank text from the change listener disables the button, and any other text enables
    // it.
    et.setChangeListener {
        setBtnEnable(!it.isNullOrBlank())
    }
}

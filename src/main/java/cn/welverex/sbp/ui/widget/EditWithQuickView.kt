/*
 * Wraps an inflated EditText together with a required-mark TextView. The star starts hidden, and
 * inputText reads the current text afresh on each access. A TextWatcher forwards each finished
 * change to the single listener set through setChangeListener.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.welverex.sbp.R

/**
 * 意见输入框：可标记为必填，输入变化时通知 changeListener
 */
class EditWithQuickView(context: Context, attr: AttributeSet? = null) : LinearLayout(context, attr) {

    /**
     * Holds one listener only; a later setChangeListener replaces it, and edits made before any
     * listener is set are not reported.
     */
    private var changeListener: ((String?) -> Unit)? = null

    val inputText: String
        get() = findViewById<EditText>(R.id.etInput).text.toString()

    // Callers use both the property and the setter form; the JVM name keeps this apart from the
    // property's own accessor.
    @JvmName("inputTextOf")
    fun getInputText() = inputText

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_edit_with_quick, this, true)
        // The star is hidden by default; a form calls showStart(true) for required fields.
        showStart(false)
        findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, including text set in code, and passes the whole new text
                // rather than the changed part.
                changeListener?.invoke(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    fun setChangeListener(listener: (String?) -> Unit) {
        changeListener = listener
    }

    /**
     * 必填时显示 * 号
     */
    fun showStart(show: Boolean) {
        findViewById<TextView>(R.id.tvStart).visibility = if (show) VISIBLE else GONE
    }
}

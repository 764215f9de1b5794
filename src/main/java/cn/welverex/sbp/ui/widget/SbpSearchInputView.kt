/*
 * A search box that puts an edit field and a clear button over a rounded background, with the hint
 * taken from the view's XML attribute or from setHint. Every text change updates the clear button
 * and goes to inputListener. The keyboard's search action or a key-down press sends the non-blank
 * keyword to search. Both listeners are nullable and may be set at any time, and events that
 * arrive while a listener is null are dropped.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.util.closeInput
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import kotlinx.android.synthetic.main.sbp_layout_search_edit.view.*

class SbpSearchInputView : ConstraintLayout {

    // Looks up lazily the same EditText that the constructor reaches as etSearch, so it must not
    // be read before the constructor has inflated the layout.
    val etInput by lazy { findViewById<EditText>(R.id.etSearch) }

    // Receives the keyword only when it is not blank, after the keyboard has been closed where
    // possible.
    var search: ((String) -> Unit)? = null
    // Fires after every edit, including a press on the clear button, which sends an empty string.
    var inputListener: ((String) -> Unit)? = null

    val inputText: String
        get() = etInput.text.toString()

    // Callers use both the property and the setter form; the JVM name keeps this apart from the
    // property's own accessor.
    @JvmName("inputTextOf")
    fun getInputText() = inputText

    @JvmName("searchOf")
    fun setSearch(listener: (String) -> Unit) {
        search = listener
    }

    @JvmName("inputListenerOf")
    fun setInputListener(listener: (String) -> Unit) {
        inputListener = listener
    }

    // Inflation has to come before any use of etSearch or ivClear, because the synthetic lookups
    // find those children in the inflated layout.
    constructor(context: Context, attr: AttributeSet? = null) : super(context, attr) {
        setBackgroundResource(R.drawable.sbp_bg_eeeeee_r2)
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_search_edit, this, true)
        val array = context.obtainStyledAttributes(attr, R.styleable.SbpSearchInputView)
        // Index 0 is the first attribute of the SbpSearchInputView styleable, and the value is
        // null when that attribute is absent or attr is null.
        val hint = array.getString(0)
        array.recycle()
        etSearch.hint = hint
        ivClear.setOnClickListener {
            // Setting empty text runs afterTextChanged, which hides this button and notifies
            // inputListener.
            etSearch.setText("")
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button is only shown while there is text to clear
                ivClear.visibility = if (!s.isNullOrBlank()) View.VISIBLE else View.INVISIBLE
                inputListener?.invoke(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Runs the search from the keyboard's search key or a key press; blank input only shows a hint
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.action == KeyEvent.ACTION_DOWN) {
                val keyword = etSearch.text.toString()
                if (keyword.isBlank()) context.toast("请输入搜索内容")
                else {
                    (context as? FragmentActivity)?.closeInput()
                    search?.invoke(keyword)
                }
                // Returning true consumes the action so the editor does not handle it further.
                true
            } else false
        }
    }

    // Overrides any hint that was read from XML in the constructor.
    fun setHint(hint: String) {
        etSearch.hint = hint
    }
}

/*
 * Binds entries with fieldElementCode 102 to a single-line edit row, restoring the stored value
 * and applying an optional length limit read from the JSON object in fieldValue. Typed text
 * reaches the entry only through a watcher that is added when the field gains focus and removed
 * when it loses focus. This means the setText calls made while binding a recycled row never write
 * into the entry.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.welverex.lzm.connector.form.FormTemplateEntity
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.setFormTitle
import org.json.JSONException
import org.json.JSONObject

class FieldSingleEtDelegate constructor(
    val context: Context,
    private val color: Int
) : ItemViewDelegate<FormTemplateEntity> {

    /**
     * Held on the delegate, not per row, and reset on each bind, so a row whose fieldValue lacks
     * maxLength gets no limit.
     */
    private var maxLength: Int = 0

    override fun getItemViewLayoutId(): Int {
        return R.layout.connector_item_field_single_et
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val view = holder.getView<TextView>(R.id.tvTitle)
        view.setFormTitle(t)

        val etValue = holder.getView<EditText>(R.id.etValue)
        val llContent = holder.getView<LinearLayout>(R.id.llContent)
        llContent.setBackgroundColor(color)
        etValue.setBackgroundColor(color)
        etValue.hint = t.fieldTip
        if (!t.value.isNullOrEmpty()) {
            etValue.setText(t.value)
        } else {
            etValue.setText("")
        }
        // A null fieldValue becomes an empty string, which makes JSONObject throw a JSONException
        // that is swallowed, so the limit stays 0; {"maxLength":20} gives a 20-character filter.
        maxLength = 0
        try {
            maxLength = JSONObject(t.fieldValue ?: "").get("maxLength") as Int
        } catch (e: JSONException) {
        }
        if (maxLength != 0) {
            etValue.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength)))
        } else {
            // An empty filter array removes any limit left on the recycled EditText by an earlier
            // row.
            etValue.setFilters(arrayOf<InputFilter>())
        }


        // A new watcher is created on each bind and bound to this bind's entry.
        val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // The extra focus check keeps programmatic changes made while unfocused from
                // overwriting the entry.
                if (etValue.hasFocus()) {
                    t.value = s.toString()
                    t.isNotEmpty = !t.value.isNullOrEmpty()
                }
            }
        }

        // Setting the focus listener again on each bind replaces the previous bind's listener on
        // the recycled view.
        etValue.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    etValue.addTextChangedListener(watcher)
                } else {
                    etValue.removeTextChangedListener(watcher)
                }


            }

        })


    }


    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        // This delegate handles only code 102.
        return item.fieldElementCode == 102;
    }
}

/*
 * Binds form fields with element code 107 to a numeric input whose limits come from a
 * NumberValueEntity parsed from the field's JSON fieldValue. That entity and the EditText are
 * shared by three pieces. An InputFilter checks each typed character. A TextWatcher, attached only
 * while the field has focus, clamps values above maxValue as the user types. The focus listener
 * clamps values below minValue when focus leaves. Every path stores its result through setValue.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.common.util.isNumeric
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.form.NumberValueEntity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.setFormTitle

import java.math.BigDecimal

/**
 * 纯数字填空
 */
class FieldPureNumberDelegate(val context: Context, private val color: Int) : ItemViewDelegate<FormTemplateEntity> {

    /**
     * Created on first use and reused for every row this delegate binds.
     */
    private val gson: Gson by lazy { Gson() }

    override fun getItemViewLayoutId(): Int = R.layout.ts_item_field_pure_number

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        tvTitle.setFormTitle(t)
        val etValue = holder.getView<EditText>(R.id.etValue)
        holder.getView<LinearLayout>(R.id.llContent).setBackgroundColor(color)
        etValue.setBackgroundColor(color)
        etValue.setText(t.value ?: "")
        // Places the cursor after the restored value so editing continues at its end.
        etValue.setSelection(etValue.text.length)
        // 限制数字输入范围
        val numberValueEntity = gson.fromJson<NumberValueEntity>(
            t.fieldValue,
            object : TypeToken<NumberValueEntity>() {}.type
        )
        // With no fieldTip, the hint falls back to the range text built from minValue and
        // maxValue.
        etValue.hint = if (t.fieldTip.isNullOrEmpty()) {
            "范围${numberValueEntity.minValue}-${numberValueEntity.maxValue}"
        } else {
            t.fieldTip
        }

        // 设置输入类型
        if (numberValueEntity.numberType == 1) {
            // 只限输入整数
            etValue.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            // 限制输入浮点数、整数
            etValue.inputType = InputType.TYPE_CLASS_PHONE
        }

        // Acts only while the field has focus, so setText calls made during binding or by the blur
        // clamp do not reach this logic.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (etValue.hasFocus()) {
                    // Detached while it rewrites the text, so its own setText does not re-enter
                    // afterTextChanged, and re-attached once done.
                    etValue.removeTextChangedListener(this)
                    try{
                        val value = etValue.text.toString().trim()
                        if (value.isNotEmpty()) {
                            // Example with numberType 1 and maxValue 100: typing "101" compares
                            // greater than 100, so the text becomes "100". For other number types
                            // the float form, such as "100.0", is written.
                            if (BigDecimal(value).compareTo(BigDecimal(numberValueEntity.maxValue.toString())) > 0) {
                                val maxTmp = if (numberValueEntity.numberType == 1) {
                                    numberValueEntity.maxValue.toInt().toString()
                                } else {
                                    numberValueEntity.maxValue.toFloat().toString()
                                }
                                etValue.setText(maxTmp)
                            }
                            setValue(t, etValue.text.toString())
                            etValue.setSelection(etValue.text.length)
                        }else{
                            setValue(t, null)
                        }
                    }catch (e:Exception){
                        // Text that BigDecimal cannot parse, such as a lone "-", ends here and
                        // clears the stored value.
                        setValue(t, null)
                    }
                    etValue.addTextChangedListener(this)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        }
        etValue.filters = arrayOf(object : InputFilter {
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence {
                // Input longer than one character, such as pasted text or the clamp's setText,
                // skips every check below and is kept whole.
                if (source?.length ?: 0 > 1) {
                    return source ?: ""
                }
                // The checks below look at the field's whole current text, not at the cursor
                // position.
                val inputText = etValue.text.toString()
                val text = source.toString()
                when {
                    text == "-" -> {
                        // A minus sign is only accepted as the first character and only when
                        // minValue is negative. Elsewhere, it is rejected.
                        return if (inputText.isEmpty() && numberValueEntity.minValue.toFloat() < 0) {
                            "-"
                        } else {
                            ""
                        }
                    }
                    text == "." -> {
                        // A dot is refused as the first character and when the text already holds
                        // one, so "12" plus "." is kept but "1.2" plus "." is dropped.
                        return if (inputText.isEmpty() || inputText.contains(".")) {
                            ""
                        } else {
                            source ?: ""
                        }
                    }

                    text.isNumeric() -> {
                        // 小数点后只限输入2位数字
                        val newText = inputText+source
                        // The new character is treated as appended at the end: "1.23" plus "4"
                        // gives "1.234", which has three digits after the dot, so the 4 is
                        // dropped.
                        if (newText.contains(".")) {
                            val lastText = newText.substring(newText.lastIndexOf(".") + 1)
                            if (lastText.length > 2) {
                                return ""
                            }
                        }

                        return source?:""
                    }
                    else -> {
                        // Any character matching none of the cases above is dropped.
                        return ""
                    }
                }
            }

        })
        // Gaining focus attaches the watcher. Losing focus detaches it and applies the minimum.
        // The minimum waits until now because a partial entry such as "1", typed on the way to
        // "15", would fall below a minValue of 10.
        etValue.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                etValue.addTextChangedListener(textWatcher)
            } else {
                etValue.removeTextChangedListener(textWatcher)
                try {
                    val value = etValue.text.toString().trim()
                    if (value.isNotEmpty()) {
                        // Example with numberType 1 and minValue 10: leaving "5" replaces it with
                        // "10", and the remaining text is then stored.
                        if (BigDecimal(value).compareTo(BigDecimal(numberValueEntity.minValue.toString())) < 0) {
                            val minTmp = if (numberValueEntity.numberType == 1) {
                                numberValueEntity.minValue.toInt().toString()
                            } else {
                                numberValueEntity.minValue.toFloat().toString()
                            }
                            etValue.setText(minTmp)
                        }
                        setValue(t, etValue.text.toString())
                        etValue.setSelection(etValue.text.length)
                    }else{
                        setValue(t, null)
                    }

                } catch (e: Exception) {
                    setValue(t, null)
                }
            }

        }

    }

    /**
     * Keeps value and the isNotEmpty flag in step, so null or empty text marks the field as
     * unfilled.
     */
    private fun setValue(entity: FormTemplateEntity, text: String?) {
        entity.value = text
        entity.isNotEmpty = entity.value?.isNotEmpty() == true
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean = item.fieldElementCode == 107
}

/*
 * Binds a multi-line text form row with element code 103. It shows the title, hint and stored
 * value, applies an optional maxLength read from the fieldValue JSON, and writes edits back to the
 * entity. The text watcher is attached only while the EditText has focus and removed when focus
 * leaves. Because of this, setText during binding never writes into the entity.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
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

/**
 * 长文本（多行）
 *
 * @param context
 * @param color 表单背景颜色
 */
class FieldMultiEtDelegate(
        val context: Context,//上下文
        private val color: Int//表单背景颜色
) : ItemViewDelegate<FormTemplateEntity> {


    //限制最大长度
    private var maxLength: Int = 0

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_multi_et
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        tvTitle.setFormTitle(t)
        val etValue = holder.getView<EditText>(R.id.etValue)

        val llContent = holder.getView<LinearLayout>(R.id.llContent)
        llContent.setBackgroundColor(color)
        etValue.setBackgroundColor(color)

        etValue.hint = t.fieldTip


        // An empty value clears the text, so a recycled EditText does not show the last row's text.
        if (!t.value.isNullOrEmpty()) {
            etValue.setText(t.value)
        } else {
            etValue.setText("")
        }

        // Reset before parsing so a limit from the previous row is not carried over; a
        // JSONException, including one for an empty fieldValue, leaves it at 0.
        maxLength = 0
        try {
            maxLength = JSONObject(t.fieldValue
                    ?: "").get("maxLength") as Int
        } catch (e: JSONException) {
            // JSON格式兼容
        }

        // maxLength is a field on the delegate shared by all rows and is reset for each bind;
        // 0 means no filter is set.
        if (maxLength != 0) {
            // For example, maxLength 200 caps input at 200 characters; the empty array in the
            // other branch clears a filter left by an earlier bind.
            etValue.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        } else {
            etValue.filters = arrayOf()
        }


        //监听编辑
        val watcher =
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        if (etValue.hasFocus()) {
                            t.value = "$s"
                            // isNotEmpty is true exactly when the stored text has at least one
                            // character.
                            t.isNotEmpty = !t.value.isNullOrEmpty() && t.value!!.isNotEmpty()
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }
                }

        // Setting this listener replaces the one from any earlier bind of the same view, so focus
        // changes only attach or detach the current row's watcher.
        etValue.setOnFocusChangeListener { v, hasFocus ->
            //动态添加监听
            if (hasFocus)
                etValue.addTextChangedListener(watcher)
            else
                etValue.removeTextChangedListener(watcher)
        }
    }

    /**
     * Selects this delegate for fields whose element code is 103.
     */
    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 103
    }
}

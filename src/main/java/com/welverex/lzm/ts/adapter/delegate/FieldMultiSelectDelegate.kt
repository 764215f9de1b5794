/*
 * Binds form fields with element code 110 to a row that shows the selected values as plain text
 * and edits them through a multi-select dialog. convert fills the title, background, hint and
 * current value. A tap on the row then opens the dialog, and its result is written into the entity
 * and onto the screen.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.connector.form.FormTemplateEntity

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.setFormTitle
import com.welverex.lzm.ts.dialog.MultiSelectDialog

/**
 * 多选
 */
class FieldMultiSelectDelegate(val context: Context, private val color: Int) : ItemViewDelegate<FormTemplateEntity> {

    override fun getItemViewLayoutId(): Int = R.layout.ts_item_field_select

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        tvTitle.setFormTitle(t)
        holder.getView<LinearLayout>(R.id.llContent).setBackgroundColor(color)
        val tvValue = holder.getView<TextView>(R.id.tvValue)
        tvValue.hint = t.fieldTip
        // An empty value clears the text so the hint shows.
        tvValue.text = t.value ?: ""
        holder.convertView.setOnClickListener {
            // The dialog receives the field's options from fieldValue, or an empty string when
            // that is null, and the text now shown as the current selection.
            MultiSelectDialog(holder.convertView.context, t.fieldValue ?: "", tvValue.text.toString()) {
                t.value = it
                // The flag is true only for a non-empty result, so clearing every choice marks the
                // field as unfilled.
                t.isNotEmpty = t.value?.isNotEmpty() == true
                tvValue.text = it
            }.show()
        }
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean = item.fieldElementCode == 110
}

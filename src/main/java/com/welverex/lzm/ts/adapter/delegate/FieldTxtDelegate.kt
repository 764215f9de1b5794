/*
 * Renders TXT form elements as a read-only row in ts_item_field_txt, tinted with the color given
 * to the delegate.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.connector.form.FieldElementCode
import cn.welverex.lzm.connector.form.FormTemplateEntity

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R

/**
 * Display-only text (code 101): the field's name as title and its tip as the text; nothing is
 * entered, so the required check skips it.
 */
class FieldTxtDelegate(val context: Context, private val color: Int) : ItemViewDelegate<FormTemplateEntity> {

    override fun getItemViewLayoutId(): Int = R.layout.ts_item_field_txt

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean =
            item.fieldElementCode == FieldElementCode.TXT

    /**
     * Only reads the entity: fieldName goes to the title and fieldTip to the text. Neither value
     * nor isNotEmpty is touched, unlike the input delegates.
     */
    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        holder.getView<LinearLayout>(R.id.llContent).setBackgroundColor(color)
        holder.getView<TextView>(R.id.tvTitle).text = t.fieldName
        holder.getView<TextView>(R.id.tvValue).text = t.fieldTip
    }
}

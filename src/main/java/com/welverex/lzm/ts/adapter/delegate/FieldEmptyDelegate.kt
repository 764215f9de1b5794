/*
 * Fills form slots whose element code lies strictly between 116 and 901 with an empty placeholder
 * layout that binds nothing.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context

import cn.welverex.lzm.connector.form.FormTemplateEntity

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R

/**
 *
 * 空占位元素项
 *
 */
class FieldEmptyDelegate(context: Context, private val color: Int) :
    ItemViewDelegate<FormTemplateEntity> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_empty
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        val fieldElementCode = item.fieldElementCode
        // Codes 117 through 900 match, so 116 and 901 fall to other delegates; 901 is the divider.
        return fieldElementCode != Int.MIN_VALUE && fieldElementCode > 116 && fieldElementCode < 901
    }

    override fun convert(
        holder: ViewHolder?,
        t: FormTemplateEntity?,
        position: Int
    ) {
    }

}

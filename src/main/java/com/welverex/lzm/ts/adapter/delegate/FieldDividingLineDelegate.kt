/*
 * Draws a form row as a plain divider: it claims only entities whose fieldElementCode is 901 and
 * inflates a fixed layout.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context

import cn.welverex.lzm.connector.form.FormTemplateEntity

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R

class FieldDividingLineDelegate(val context: Context, private val color: Int) :
    ItemViewDelegate<FormTemplateEntity> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_dividing_line
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 901
    }

    /**
     * No data is bound here, so a recycled divider row needs no reset.
     */
    override fun convert(
        holder: ViewHolder,
        t: FormTemplateEntity,
        position: Int
    ) {
    }

}

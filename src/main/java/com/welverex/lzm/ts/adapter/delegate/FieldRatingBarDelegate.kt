/*
 * Binds form fields with element code 112 to a star rating row. It restores the stored value as a
 * whole-number rating and saves each new selection back. convert resets the bar, applies t.value
 * when it parses as an integer, and registers a listener that stores the chosen star count as text
 * and updates isNotEmpty.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.common.widget.LzmRatingBar
import cn.welverex.lzm.connector.form.FormTemplateEntity

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.setFormTitle

/**
 * 星级评分
 */
class FieldRatingBarDelegate(val context: Context, private val color: Int) : ItemViewDelegate<FormTemplateEntity> {
    override fun getItemViewLayoutId(): Int = R.layout.ts_item_field_ratting_bar

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        tvTitle.setFormTitle(t)
        holder.getView<LinearLayout>(R.id.llContent).setBackgroundColor(color)
        val lzmRatingBar = holder.getView<LzmRatingBar>(R.id.lzmRatingBar)
        // The bar is cleared first, so a recycled row never keeps the stars from an earlier item.
        lzmRatingBar.rating = 0
        // Null or empty values skip parsing and leave the bar at zero.
        t.value?.let { if (it.isNotEmpty()) {
            try {
                // A non-integer stored value such as "3.5" throws and leaves the bar cleared.
                lzmRatingBar.rating = t.value!!.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } }
        lzmRatingBar.setOnRatingSelectListener(object : LzmRatingBar.OnRatingSelectListener {
            override fun onRatingSelect(star: Int) {
                // The star count is stored as decimal text, for example 4 becomes "4", which the
                // next convert turns back into a rating with toInt.
                t.value = star.toString()
                t.isNotEmpty = t.value?.isNotEmpty() == true
            }

        })
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 112
    }
}

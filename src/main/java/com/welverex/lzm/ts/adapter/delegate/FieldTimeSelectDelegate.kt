/*
 * Binds the date, date-time and time fields of a form template list. convert shows the title, hint
 * and current value, and a tap chains the system DatePickerDialog and TimePickerDialog. setValue
 * writes the result into both the FormTemplateEntity and the row.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.connector.form.FieldElementCode
import cn.welverex.lzm.connector.form.FormTemplateEntity

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.setFormTitle

import java.util.Calendar
import java.util.Locale

/**
 * Date (104), date-time (105) and time (106) fields: a tap opens the system pickers and the value
 * is kept as "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "HH:mm".
 */
class FieldTimeSelectDelegate(val context: Context, private val color: Int) : ItemViewDelegate<FormTemplateEntity> {

    override fun getItemViewLayoutId(): Int = R.layout.ts_item_field_select

    /**
     * Claims exactly these three element codes; every other code is left to other delegates.
     */
    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean = when (item.fieldElementCode) {
        FieldElementCode.DATE_SELECT, FieldElementCode.DATE_TIME_SELECT, FieldElementCode.TIME_SELECT -> true
        else -> false
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        holder.getView<TextView>(R.id.tvTitle).setFormTitle(t)
        holder.getView<LinearLayout>(R.id.llContent).setBackgroundColor(color)
        val tvValue = holder.getView<TextView>(R.id.tvValue)
        tvValue.hint = t.fieldTip
        tvValue.text = t.value
        // The listener captures this bind's entity and TextView, and each bind sets a new
        // listener, so a recycled row writes to its current item.
        holder.convertView.setOnClickListener {
            // Both pickers open at the current time, not at the field's stored value.
            val now = Calendar.getInstance()
            val pickTime = { date: String ->
                TimePickerDialog(context, { _, hour, minute ->
                    val time = String.format(Locale.US, "%02d:%02d", hour, minute)
                    // An empty date means a time-only field, so no leading space is added.
                    setValue(t, tvValue, if (date.isEmpty()) time else "$date $time")
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show()
            }
            if (t.fieldElementCode == FieldElementCode.TIME_SELECT) {
                pickTime("")
            } else {
                DatePickerDialog(context, { _, year, month, day ->
                    val date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
                    // A date-time field opens the time picker next and saves only after both
                    // picks; cancelling the time picker leaves the old value in place.
                    if (t.fieldElementCode == FieldElementCode.DATE_TIME_SELECT) pickTime(date) else setValue(t, tvValue, date)
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
            }
        }
    }

    private fun setValue(t: FormTemplateEntity, tvValue: TextView, value: String) {
        t.value = value
        // Marks the entity as holding a value alongside the new text.
        t.isNotEmpty = true
        tvValue.text = value
    }
}

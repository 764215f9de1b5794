/*
 * Shows one submitted form field as a row: its name, plus its value as photos, a rating bar or
 * plain text, chosen by the field's element code. The layout is inflated into this view in init,
 * and the child views are looked up lazily on first use. bindData must therefore run after
 * construction. Each branch shows one value view and hides the other two, so a reused row never
 * shows a value from an earlier field.
 */
package com.welverex.lzm.ts.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.welverex.lzm.common.widget.LzmRatingBar
import cn.welverex.lzm.connector.photo.MultiPhotoView
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.bean.FiledSubmitEntity

class FormRecordItemView(
    context: Context,
    attr: AttributeSet
) : LinearLayout(context, attr) {

    private val tvName by lazy { findViewById<TextView>(R.id.tvName) }

    private val tvValue by lazy { findViewById<TextView>(R.id.tvValue) }

    private val multiPhotoView by lazy { findViewById<MultiPhotoView>(R.id.multiPhotoView) }

    private val ratingBar by lazy { findViewById<LzmRatingBar>(R.id.ratingBar) }

    init {
        LayoutInflater.from(context).inflate(R.layout.ts_view_form_record_item, this, true)
    }

    fun bindData(entity: FiledSubmitEntity) {
        tvName.text = entity.fieldName
        when (entity.fieldElementCode) {
            // photo field
            111 -> {
                tvValue.visibility = View.GONE
                ratingBar.visibility = View.GONE
                multiPhotoView.visibility = View.VISIBLE
                // A null value is passed as an empty string, so the photo view is still bound
                // rather than skipped.
                multiPhotoView.bindData(entity.value ?: "", 0, false, false, null)
            }
            // rating field
            112 -> {
                tvValue.visibility = View.GONE
                multiPhotoView.visibility = View.GONE
                ratingBar.visibility = View.VISIBLE
                ratingBar.canOperate = false
                try {
                    // A value such as "4" sets rating 4 and null sets 0. A non-integer such as
                    // "4.5" throws, the exception is only printed, and the bar keeps whatever
                    // rating it already had.
                    ratingBar.rating = entity.value?.toInt() ?: 0
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                multiPhotoView.visibility = View.GONE
                ratingBar.visibility = View.GONE
                tvValue.visibility = View.VISIBLE
                tvValue.text = entity.value
            }
        }
    }
}

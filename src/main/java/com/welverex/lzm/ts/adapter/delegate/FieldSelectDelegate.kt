/*
 * Binds form entries whose fieldElementCode is 108 or 109 to a row showing a title, a hint and the
 * chosen value, and opens a one-column wheel picker when the row is tapped. On a tap, the entry's
 * fieldValue is parsed as a JSON array of strings, and the item matching the shown text is
 * preselected. The picker uses a custom layout whose cancel and confirm buttons control it.
 * Confirming writes the chosen string into the entry's value and isNotEmpty flag and into the row
 * text, so the entry keeps the form state across rebinds.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.connector.form.FormTemplateEntity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.setFormTitle

class FieldSelectDelegate constructor(
    val context: Context,
    private val color: Int
) : ItemViewDelegate<FormTemplateEntity> {


    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_select
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val view = holder.getView<TextView>(R.id.tvTitle)
        view.setFormTitle(t)
        val llContent = holder.getView<LinearLayout>(R.id.llContent)
        llContent.setBackgroundColor(color)
        val tvValue = holder.getView<TextView>(R.id.tvValue)
        tvValue.hint = t.fieldTip
        val value = t.value
        // A blank stored value clears the recycled view's text, so no earlier row's selection shows.
        tvValue.text = value ?: ""
        // The listener is replaced on every bind and captures this bind's entry and holder, so a
        // recycled row always edits the item it currently shows.
        holder.convertView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val list: List<String>
                if (!t.fieldValue.isNullOrEmpty()) {
                    list = Gson().fromJson(t.fieldValue, object : TypeToken<List<String>>() {
                    }.type)
                } else {
                    TipManager.showToast(context, "可选数据为空")
                    return
                }
                // The last item equal to the shown text wins, and index 0 is used when nothing
                // matches; with list ["A","B"] and text "B", the picker opens on index 1.
                var selectIndex = 0
                for ((i, s) in list.withIndex()) {
                    if (tvValue.text == s) {
                        selectIndex = i
                    }
                }
                try {
                    (context as? Activity)?.let {
                        ViewUtil.closeKeyboard(it.window.peekDecorView())
                    }
                    // This is declared before the builder and starts as null so the button
                    // handlers set up in customLayout can reach the picker, which exists only once
                    // build() has returned.
                    var pvOptions: OptionsPickerView<String>? = null
                    val builder = OptionsPickerBuilder(
                        context,
                        OnOptionsSelectListener { options1, option2, options3, v ->
                            if (options1 < list.size) {
                                // The listener's index is used only after it is checked against
                                // the list size, so an out-of-range index changes nothing.
                                val value = list[options1]
                                t.value = value
                                t.isNotEmpty = !t.value.isNullOrEmpty()
                                holder.setText(R.id.tvValue, value)
                            }
                        })
                    // 设置选中
                    builder.setSelectOptions(selectIndex)
                    builder.setDividerColor(ContextCompat.getColor(context, R.color.color_aaaaaa))
                    builder.setTextColorCenter(ContextCompat.getColor(context, R.color.c12))
                    builder.setContentTextSize(18)
                    builder.setLayoutRes(R.layout.ts_dialog_single_select, object : CustomListener{
                        override fun customLayout(v: View?) {
                            val tvCancel = v!!.findViewById<TextView>(R.id.tvCancel)
                            val tvSure = v.findViewById<TextView>(R.id.tvSure)
                            tvCancel.setOnClickListener {
                                pvOptions?.dismiss()
                            }
                            tvSure.setOnClickListener {
                                // returnData fires the OnOptionsSelectListener with the wheel's
                                // current position, which performs the write-back before the
                                // dialog is dismissed.
                                pvOptions?.returnData()
                                pvOptions?.dismiss()
                            }
                        }
                    })
                    // The picker is attached to the activity's content view instead of the
                    // builder's default container.
                    val decorView = (context as Activity).window.decorView
                    val contentDecor = decorView.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
                    builder.setDecorView(contentDecor)
                    pvOptions = builder.build()

                    pvOptions?.setPicker(list)
                    pvOptions?.show()

                } catch (e: Exception) {
                    // Any exception raised while building or showing the picker is only printed,
                    // and no picker appears.
                    e.printStackTrace()
                }

            }

        })

    }


    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 109 || item.fieldElementCode == 108;
    }
}

/*
 * Binds the native-place form row, which has a province picked from a three-level options picker
 * and a detail text field shown only when the row's fieldValue JSON sets needDetail. One delegate
 * instance serves every such row, so the current entity t and needDetail are shared fields. Each
 * convert points them at the row it binds, and a tap on the picker or focus on the detail field
 * points them back at that row before a listener acts. The picker callback and the text watcher
 * both write into the entity and then call setValue, which derives value and isNotEmpty from the
 * province and the detail.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.util.closeInput
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.util.OptionsPickerViewUtils

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.setFormTitle

import org.json.JSONException
import org.json.JSONObject

/**
 *
 * 籍贯
 *
 * @property color 背景颜色
 *
 */
class FieldFamilyAddressDelegate(context: Context, private val color: Int) :
    ItemViewDelegate<FormTemplateEntity> {
    // 地址选择器
    private val optionsUtils: OptionsPickerViewUtils by lazy { OptionsPickerViewUtils(context) }

    /*当前选中的数据模型*/
    private var t: FormTemplateEntity? = null

    /**
     * Shared by every row this delegate binds; it holds the flag of the row last bound, tapped or
     * focused.
     */
    private var needDetail = false

    /**
     * Hides the keyboard before opening the picker; the chosen text is written to the entity of the
     * row that was tapped.
     */
    private val onClickListener = View.OnClickListener { view ->
        (context as? FragmentActivity)?.apply {
            closeInput()
        }
        (view as? TextView)?.apply {
            // The picked text is shown on the tapped view and stored as addressProvince before
            // setValue recomputes the row.
            optionsUtils.show { options1, options2, options3 ->
                val select = getSelect(options1, options2, options3)
                text = select
                t?.addressProvince = select
                setValue()
            }
        }
    }

    private val inputTextChangeListener = object : TextWatcher{
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            t?.apply {
                addressDetail = s?.toString()
            }
            setValue()
        }
    }

    /**
     * With needDetail set, the row counts as filled only when both parts are present, and value
     * joins them with a comma, e.g. province "A" and detail "B" give "A,B"; if either part is
     * missing, value is null. Without needDetail, value is the province alone.
     */
    private fun setValue() {
        if (needDetail) {
            val province = t?.addressProvince
            if (province.isNullOrEmpty()) {
                t?.value = null
                t?.isNotEmpty = false
            } else {
                val detail = t?.addressDetail
                if (detail.isNullOrEmpty()) {
                    t?.value = null
                    t?.isNotEmpty = false
                } else {
                    t?.value = "$province,$detail"
                    t?.isNotEmpty = true
                }
            }
        } else {
            t?.value = t?.addressProvince
            t?.isNotEmpty = !t?.addressProvince.isNullOrEmpty()
        }
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_form_field_family_address
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 114
    }

    override fun convert(
        holder: ViewHolder,
        t: FormTemplateEntity,
        position: Int
    ) {
        // Stored so the shared listeners write into the entity of the latest bound row, until a
        // tap or focus on a row points them at that row.
        this.t = t
        holder.apply {
            val ttvTitle = getView<TextView>(R.id.tvTitle)
            ttvTitle.setFormTitle(t)
            // 设置背景颜色
            getView<LinearLayout>(R.id.llContent).setBackgroundColor(color)

            // 省选择
            val tvSelect = getView<TextView>(R.id.tvSelect)

            // A null fieldValue becomes an empty string, which JSONObject rejects. That case and a
            // missing needDetail key both throw JSONException and give false.
            needDetail = try {
                JSONObject(t.fieldValue ?: "").get("needDetail") as Boolean
            } catch (e: JSONException) {
                false
            }
            // Captured for this row, because the shared needDetail is overwritten when later rows
            // bind.
            val rowNeedDetail = needDetail
            fun pointHere() {
                this@FieldFamilyAddressDelegate.t = t
                needDetail = rowNeedDetail
            }
            tvSelect.setOnClickListener { pointHere(); onClickListener.onClick(it) }
            val etDetail = getView<EditText>(R.id.etValue)
            etDetail.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) pointHere() }
            val line = getView<View>(R.id.viewLine)
            if (needDetail) {
                line.visibility = View.VISIBLE
                etDetail.visibility = View.VISIBLE
            } else {
                line.visibility = View.GONE
                etDetail.visibility = View.GONE
            }
            // Removing before adding stops a recycled view from holding the watcher twice, which
            // would run setValue twice per edit.
            etDetail.removeTextChangedListener(inputTextChangeListener)
            etDetail.addTextChangedListener(inputTextChangeListener)
            tvSelect.text = t.addressProvince
            // setText fires the watcher just attached, so binding itself rewrites addressDetail
            // (null becomes empty) and recomputes value and isNotEmpty for this row.
            etDetail.setText(t.addressDetail ?: "")
        }
    }

}

/*
 * Builds the adapter that renders a form as a RecyclerView list of FormTemplateEntity items. Its
 * constructor resolves one accent color and registers a delegate for each field kind with
 * MultiItemTypeAdapter, and the library then uses the delegates' own checks to pick which one
 * shows each item. The pickPhoto callback is shared by the image-upload delegates and the
 * video-upload delegate, so media picking is routed back to whoever created the adapter.
 * setFormTitle labels a TextView with a field's name and marks required fields.
 */
package com.welverex.lzm.ts.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.photo.PickMediaUtil

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.delegate.FieldDividingLineDelegate
import com.welverex.lzm.ts.adapter.delegate.FieldEmptyDelegate
import com.welverex.lzm.ts.adapter.delegate.FieldFamilyAddressDelegate
import com.welverex.lzm.ts.adapter.delegate.FieldImgUploadDelegate
import com.welverex.lzm.ts.adapter.delegate.FieldImgUploadWithTipDelegate
import com.welverex.lzm.ts.adapter.delegate.FieldMultiEtDelegate
import com.welverex.lzm.ts.adapter.delegate.FieldMultiSelectDelegate
import com.welverex.lzm.ts.adapter.delegate.FieldPureNumberDelegate
import com.welverex.lzm.ts.adapter.delegate.FieldRatingBarDelegate
import com.welverex.lzm.ts.adapter.delegate.FieldSelectDelegate
import com.welverex.lzm.ts.adapter.delegate.FieldSingleEtDelegate
import com.welverex.lzm.ts.adapter.delegate.FieldTimeSelectDelegate
import com.welverex.lzm.ts.adapter.delegate.FieldTxtDelegate
import com.welverex.lzm.ts.adapter.delegate.FileVideoUploadDelegate
import com.welverex.lzm.ts.adapter.delegate.FooterDelegate
import com.welverex.lzm.ts.adapter.delegate.FooterNewDelegate

class FormAdapter(val context: Context, val fragment: Fragment, data: List<FormTemplateEntity>,@ColorRes colorRes: Int, footerView: View? = null, pickPhoto: (Int, List<PickMediaUtil.PictureBean>, PickMediaUtil.PictureResult) -> Unit) : MultiItemTypeAdapter<FormTemplateEntity>(context, data) {
    init {
        // Fall back to the default color when the given resource can't be resolved
        val color = try {
            ContextCompat.getColor(context, colorRes)
        } catch (e: Exception) {
            ContextCompat.getColor(context, R.color.c11)
        }
        addItemViewDelegate(FieldTxtDelegate(context, color))
        addItemViewDelegate(FieldSingleEtDelegate(context, color))
        addItemViewDelegate(FieldMultiEtDelegate(context, color))
        addItemViewDelegate(FieldSelectDelegate(context, color))
        addItemViewDelegate(FieldMultiSelectDelegate(context, color))
        addItemViewDelegate(FieldTimeSelectDelegate(context, color))
        addItemViewDelegate(FieldPureNumberDelegate(context, color))
        // The same pickPhoto lambda goes to this delegate, the video delegate and the tip variant,
        // each receiving an Int, the current picture list and a PictureResult.
        addItemViewDelegate(FieldImgUploadDelegate(context, color, pickPhoto))
        // Only the video-upload delegate also receives the hosting fragment.
        addItemViewDelegate(FileVideoUploadDelegate(context, fragment, color, pickPhoto))
        addItemViewDelegate(FieldRatingBarDelegate(context, color))
        addItemViewDelegate(FieldFamilyAddressDelegate(context, color))
        addItemViewDelegate(FieldImgUploadWithTipDelegate(context, color, pickPhoto))
        addItemViewDelegate(FieldDividingLineDelegate(context, color))
        addItemViewDelegate(FooterNewDelegate(context, color))
        addItemViewDelegate(FieldEmptyDelegate(context, color))
        // The footer delegate gets footerView as given, which is null when the caller omits it.
        addItemViewDelegate(FooterDelegate(footerView))
    }
}

/**
 * Prefixes an asterisk only when isRequired is exactly 1: fieldName "Age" with isRequired 1 shows
 * "*Age", and with 0 or 2 it shows "Age".
 */
fun TextView.setFormTitle(entity: FormTemplateEntity) {
    text = if (entity.isRequired == 1) "*${entity.fieldName}" else entity.fieldName
}

/*
 * Binds a form row with element code 113. The row's fieldValue JSON is parsed into an upload
 * config whose action list can show a sample button and a download button. When the config lists
 * uploaders, a tip-photo grid is shown, and each change to it recomputes the row's isNotEmpty
 * flag. The grid's tipPhotoList is built from the uploader list and stored on the entity, so later
 * binds reuse the photos already picked. Picking is handed to the owner's pickPhoto callback, and
 * paddings adapt to the action count and to whether the button row wrapped.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.form.FormUploadImgWithTipFieldValue
import cn.welverex.lzm.connector.photo.MultiTipPhotoView
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.TipPhotoBean

import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.setFormTitle
import com.welverex.lzm.ts.dialog.SampleDialog

/**
 * 图片类型（提示图片）
 *
 */
class FieldImgUploadWithTipDelegate(
        private val context : Context,
        private val color_2: Int,
        private val pickPhoto: (limit: Int, hasCamera: List<PickMediaUtil.PictureBean>, enableCamera: PickMediaUtil.PictureResult) -> Unit
) : ItemViewDelegate<FormTemplateEntity> {

    /**
     * Created on first use and shared by every bind of this delegate.
     */
    private val gson by lazy {
        Gson()
    }

    /**
     * Built once, tinted with R.color.c1, and reused as the end drawable of every sample button.
     */
    private val sampleDrawable by lazy {
        R.drawable.ts_svg_form_sample.toDrawable(context, R.color.c1)
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_form_field_img_upload_with_tip
    }

    /**
     * The view's tag holds the action data string that convert stored, and it is passed on to
     * SampleDialog; a view without a String tag does nothing.
     */
    private val sampleClickListener = View.OnClickListener {
        if (it.tag !is String) return@OnClickListener

        val tag = it.tag as String

        (context as? FragmentActivity)?.apply {
            // Any SampleDialog already registered under this tag is removed synchronously before a
            // new one is shown, so at most one is held by the fragment manager; the state-loss
            // variant lets the removal run after state has been saved.
            val dialog = supportFragmentManager.findFragmentByTag(SampleDialog::class.java.simpleName) as? SampleDialog
            if (dialog != null) {
                supportFragmentManager.beginTransaction().apply {
                    remove(dialog)
                    commitNowAllowingStateLoss()
                }
            }
            SampleDialog().show(supportFragmentManager, SampleDialog::class.java.simpleName, tag)
        }
    }

    /**
     * Opens the action's data string as a URI with ACTION_VIEW; the NEW_TASK flag is needed
     * because the context is not guaranteed to be an Activity.
     */
    private val downloadClickListener = View.OnClickListener {
        if (it.tag !is String) return@OnClickListener

        val tag = it.tag as String

        val uri = Uri.parse(tag)

        val intent = Intent(Intent.ACTION_VIEW, uri)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        context.startActivity(intent)
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        val llContent = holder.getView<LinearLayout>(R.id.llContent)
        llContent.setBackgroundColor(color_2)

        val tvSample = holder.getView<TextView>(R.id.tvSample)
        val tvDownload = holder.getView<TextView>(R.id.tvDownload)
        val multiPhotoView = holder.getView<MultiTipPhotoView>(R.id.multiPhotoView)
        val llBtn = holder.getView<LinearLayout>(R.id.llBtn)
        val flexLayout = holder.getView<FlexboxLayout>(R.id.flexLayout)

        tvTitle.setFormTitle(t)

        // Both buttons are hidden first so a recycled row does not keep the previous row's
        // buttons; only this row's actions show them again.
        tvSample.visibility = View.GONE
        tvDownload.visibility = View.GONE

        // Malformed JSON is caught and gives null, and a null config shows neither buttons nor the
        // photo grid.
        val fieldValueBean: FormUploadImgWithTipFieldValue? = try {
            gson.fromJson(t.fieldValue
                    ?: "", FormUploadImgWithTipFieldValue::class.java)
        } catch (e: Exception) {
            null
        }

        // With no uploaders the row always counts as filled. Otherwise it is unfilled while any
        // entry with a tip has no picked path, and filled only if the uploader count equals the
        // list size; e.g. 3 uploaders and 3 entries all with paths gives true.
        multiPhotoView.setOnContentChange {
            if (fieldValueBean?.uploader.isNullOrEmpty()) {
                t.isNotEmpty = true
                return@setOnContentChange
            }

            val enableSubmit = t.tipPhotoList?.firstOrNull {
                !it.tip.isNullOrEmpty() && it.pictureBean?.path.isNullOrEmpty()
            } == null

            if (!enableSubmit) {
                t.isNotEmpty = false
                return@setOnContentChange
            }

            val uploaderSize = fieldValueBean?.uploader?.size ?: 0

            val tipPhotoListSize = t.tipPhotoList?.size ?: 0

            t.isNotEmpty = uploaderSize == tipPhotoListSize
        }

        // Only the names "view" and "download" are handled, and a later action with the same name
        // overwrites the earlier one's text and tag.
        fieldValueBean?.action?.forEach {
            if ("view" == it.name) {
                tvSample.visibility = View.VISIBLE
                tvSample.text = it.title
                tvSample.tag = it.data
                tvSample.setCompoundDrawablesWithIntrinsicBounds(null, null, sampleDrawable, null)
                tvSample.setOnClickListener(sampleClickListener)
            } else if ("download" == it.name) {
                tvDownload.visibility = View.VISIBLE
                tvDownload.text = it.title
                tvDownload.tag = it.data
                tvDownload.setOnClickListener(downloadClickListener)
            }
        }

        if (fieldValueBean?.uploader.isNullOrEmpty()) {
            multiPhotoView.visibility = View.GONE
        } else {
            multiPhotoView.visibility = View.VISIBLE
            // The list is built only when empty, so photos picked earlier and kept on the entity
            // survive rebinding.
            if (t.tipPhotoList.isNullOrEmpty()) {
                t.tipPhotoList = mutableListOf<TipPhotoBean>().apply {
                    fieldValueBean?.uploader?.forEach {
                        add(TipPhotoBean(it))
                    }
                }
            }
            // A null list from the grid reaches pickPhoto as an empty list.
            multiPhotoView.bind(t.tipPhotoList!!, true) { i, list, result -> pickPhoto(i, list ?: emptyList(), result) }
        }

        //动态适配标题总是内容的间距
        val titleMarginHorizontal: Int
        var btnMarginTop: Int
        // Gap above the buttons: 0 actions gives 0, 1 action gives 15dp, and 2 or more give 12dp.
        val actionCount = fieldValueBean?.action?.size ?: 0

        when (actionCount) {
            0 -> {
                btnMarginTop = 0
            }
            1 -> {
                btnMarginTop = context.dp2px(15)
            }
            else -> {
                btnMarginTop = context.dp2px(12)
            }
        }

        // If the flex layout wrapped onto more than one line, the buttons drop with an 8dp gap and
        // the title loses its end padding; on one line the title keeps 10dp at its end to leave
        // room for the buttons.
        if (flexLayout.flexLines.size > 1) {
            //换行的话按钮降下来
            titleMarginHorizontal = 0
            btnMarginTop = context.dp2px(8)

        } else {
            //不换行，标题让一让
            titleMarginHorizontal = context.dp2px(10)

        }

        tvTitle.setPadding(tvTitle.paddingStart, tvTitle.paddingTop, titleMarginHorizontal, tvTitle.paddingBottom)
        llBtn.setPadding(0, btnMarginTop, 0, 0)
    }

    /**
     * Selects this delegate for fields whose element code is 113.
     */
    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 113
    }
}

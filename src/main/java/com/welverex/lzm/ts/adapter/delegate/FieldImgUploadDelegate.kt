/*
 * Binds the multi-image upload row. It reads the image limit from the fieldValue JSON, shows it in
 * a tip, and hands the entity's imgList to MultiPhotoView along with add and delete callbacks. The
 * delegate is shared across rows, so t, pos, holder and maxImageNum hold the last-bound row, and
 * each callback first points them at its own row. Adding calls pickPhoto with the limit, the
 * current pictures and a result handler that replaces imgList with the returned list and rebinds
 * through convert. Deleting only recomputes isNotEmpty.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.toFeedBackImgList
import cn.welverex.lzm.connector.photo.toPictureBeanList

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.setFormTitle

import org.json.JSONObject

/**
 *
 * 多图上传
 *
 * @property context 上下文
 * @property color 背景颜色
 * @property pickPhoto Function3<Int, List<PickMediaUtil.PictureBean>, PickMediaUtil.PictureResult, Unit>
 *
 */
class FieldImgUploadDelegate(
    val context: Context,
    private val color: Int,
    private val pickPhoto: (
        Int, List<PickMediaUtil.PictureBean>, PickMediaUtil.PictureResult
    ) -> Unit
) :
    ItemViewDelegate<FormTemplateEntity> {
    /**
     * Row state shared by all items this delegate binds; a tap on a row's add or delete points it at
     * that row before the listeners act on it.
     */
    private var t: FormTemplateEntity? = null
    /**
     * Stays -1 until the first convert, and both listeners do nothing while it is negative.
     */
    private var pos = -1
    private var holder: ViewHolder? = null

    private var maxImageNum = 9

    private val addImageListener = {
        if (pos >= 0) {
            t?.apply {
                val result = object : PickMediaUtil.PictureResult {
                    override fun result(pathList: List<PickMediaUtil.PictureBean>) {
                        val imgList = imgList ?: mutableListOf()
                        imgList.clear()
                        imgList.addAll(pathList.toFeedBackImgList())
                        this@apply.imgList = imgList
                        // Rebinding through the stored holder redraws the photos and refreshes
                        // isNotEmpty from the new list.
                        holder?.let {
                            convert(it, this@apply, pos)
                        }
                    }
                }
                pickPhoto(maxImageNum, this.imgList.toPictureBeanList()
                    ?: listOf(), result)
            }

        }
    }

    private val deleteImageListener = {
        if (pos >= 0) {
            t?.apply {
                isNotEmpty = this.imgList?.size!! > 0
            }
        }
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_img_upload
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 111
    }

    override fun convert(
        holder: ViewHolder,
        t: FormTemplateEntity,
        position: Int
    ) {
        this.t = t
        pos = position
        this.holder = holder
        holder.apply {
            // 默认标题
            val tvTitle = getView<TextView>(R.id.tvTitle)
            tvTitle.setFormTitle(t)

            // 设置颜色
            getView<LinearLayout>(R.id.llContent).setBackgroundColor(color)
            // A missing key, bad JSON or a non-Int maxNum lands in the catch and gives 9. Zero or
            // negative values also become 9, so maxNum 0 shows a limit of 9.
            maxImageNum = try {
                JSONObject(t.fieldValue ?: "").get("maxNum") as Int
            } catch (e: Throwable) {
                9
            }
            if (maxImageNum <= 0) maxImageNum = 9

            // 设置提示
            getView<TextView>(R.id.tvTip).text = "*最多可上传${maxImageNum}张"

            // 添加图片控件
            val dataList = t.imgList ?: mutableListOf()

            // Saved for this row so that binding another row later cannot change the limit this
            // row's add tap passes to pickPhoto.
            val rowMaxImageNum = maxImageNum
            fun pointHere() {
                this@FieldImgUploadDelegate.t = t
                pos = position
                this@FieldImgUploadDelegate.holder = holder
                maxImageNum = rowMaxImageNum
            }
            val multiPhotoView = getView<MultiPhotoView>(R.id.multiPhotoView)
            multiPhotoView.bindData(
                dataList,
                maxImageNum,
                true,
                true,
                { pointHere(); addImageListener() },
                { pointHere(); deleteImageListener() }
            )
            // Recomputed from imgList at each bind, so an empty or null list marks the row as
            // unfilled.
            t.isNotEmpty = !t.imgList.isNullOrEmpty()
        }

    }

}

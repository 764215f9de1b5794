/*
 * Shows a read-only list of submitted form fields in a RecyclerView, picking one row layout per
 * entry from its fieldElementCode. Entries whose code is Int.MAX_VALUE or Int.MIN_VALUE are
 * markers that host the caller's header or footer view; the other codes map to divider, image,
 * attachment, address, rating, video or text rows. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder sets the row background
 * and then calls that holder's bind. Image rows share one RecycledViewPool, so their nested photo
 * lists can reuse views across rows.
 */
package com.welverex.lzm.ts.adapter

import android.content.Context
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.widget.LzmRatingBar
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.MultiTipPhotoView

import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.bean.FiledSubmitEntity
import com.welverex.lzm.ts.dialog.VideoPlayDialog
import com.welverex.lzm.ts.utils.ImagUtils

/**
 * When transparent is true it overrides bgColorRes for every row. Passing -1 as bgColorRes leaves
 * row backgrounds as inflated. headerView and footerView appear only if dataList holds the
 * matching marker entries.
 */
class FormRecordDetailAdapter(private val context: Context, private val dataList: List<FiledSubmitEntity>,
                              private val transparent: Boolean,
                              private val headerView: View?, private val footerView: View?,
                              /**
                               * item的背景颜色
                               */
                              @ColorRes private val bgColorRes: Int
) : RecyclerView.Adapter<FormRecordDetailAdapter.FormRecordDetailViewHolder>() {
    /**
     * Created once per adapter and handed to every ImageViewHolder, so all of them share the same
     * pool of nested photo item views.
     */
    private val imagePool = RecyclerView.RecycledViewPool()

    /**
     * The view type values only need to be distinct; getItemViewType and onCreateViewHolder must
     * agree on them.
     */
    companion object {
        private const val TYPE_DIVIDING = 1
        private const val TYPE_TEXT:Int = 2
        private const val TYPE_IMAGE = 3
        private const val TYPE_RATING_BAR = 4
        private const val TYPE_ADDR = 5
        private const val TYPE_ANNEX = 6
        private const val TYPE_HEADER = 7
        private const val TYPE_FOOTER = 8
        private const val TYPE_VIDEO = 9
    }

    /**
     * Each row kind subclasses this holder. onBindViewHolder passes the adapter's context, not the
     * parent's, into bind.
     */
    abstract class FormRecordDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(entity: FiledSubmitEntity, position: Int, context: Context)
    }

    /**
     * Header and footer rows inflate the same container layout and differ only in which external
     * view gets attached. Any type not listed here becomes a text row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormRecordDetailViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when {
            viewType == TYPE_HEADER -> {
                HeaderViewHolder(inflater.inflate(R.layout.ts_item_footer, parent, false), headerView)
            }
            viewType == TYPE_FOOTER -> {
                HeaderViewHolder(inflater.inflate(R.layout.ts_item_footer, parent, false), footerView)
            }
            viewType == TYPE_RATING_BAR -> {
                RatingBarViewHolder(inflater.inflate(R.layout.ts_item_form_record_detail_rating_bar, parent, false))
            }
            viewType == TYPE_IMAGE -> {
                ImageViewHolder(inflater.inflate(R.layout.ts_item_form_record_detail_image, parent, false)
                        , imagePool)
            }
            viewType == TYPE_DIVIDING -> {
                DividerViewHolder(inflater.inflate(R.layout.ts_item_field_dividing_line, parent, false))
            }
            viewType == TYPE_ANNEX -> {
                AnnexViewHolder(inflater.inflate(R.layout.ts_item_form_record_detail_annex, parent, false))
            }
            viewType == TYPE_ADDR -> {
                AddrHolder(inflater.inflate(R.layout.ts_item_form_record_detail_addr, parent, false))
            }
            viewType == TYPE_VIDEO -> {
                VideoHolder(inflater.inflate(R.layout.ts_item_form_record_detail_video, parent, false))
            }
            else -> TextViewHolder(inflater.inflate(R.layout.ts_item_form_record_detail_text, parent, false))
        }
    }

    /**
     * The marker codes are checked first, so they never reach the field-code mapping below. For
     * example, code 111 with value "" becomes TYPE_TEXT and is shown as "-", while 111 with a
     * non-empty value becomes TYPE_IMAGE.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        if (item.fieldElementCode == Int.MAX_VALUE) {
            return TYPE_HEADER
        } else if (item.fieldElementCode == Int.MIN_VALUE) {
            return TYPE_FOOTER
        }
        val positionEntity = item
        return when {
            positionEntity.fieldElementCode == 901 -> {
                TYPE_DIVIDING
            }
            positionEntity.fieldElementCode == 111 -> {
                //图片
                val value = positionEntity.value
                // An empty image or attachment value falls back to a text row, so the user sees a
                // "-" placeholder instead of an empty gallery.
                if (value == null || value.isEmpty()) {
                    TYPE_TEXT
                } else {
                    TYPE_IMAGE
                }
            }
            positionEntity.fieldElementCode == 113 -> {
                //附件
                val value = positionEntity.value
                if (value == null || value.isEmpty()) {
                    TYPE_TEXT
                } else {
                    TYPE_ANNEX
                }
            }
            positionEntity.fieldElementCode == 114 -> {
                //地址
                TYPE_ADDR
            }
            positionEntity.fieldElementCode == 112 -> {
                //rating bar
                TYPE_RATING_BAR
            }
            positionEntity.fieldElementCode == 116 -> {
                //video
                TYPE_VIDEO
            }
            else -> TYPE_TEXT
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * If transparent is true, every row gets the translucent background, header and footer
     * included. Otherwise bgColorRes is applied only to field rows, and only when it isn't -1.
     */
    override fun onBindViewHolder(holder: FormRecordDetailViewHolder, position: Int) {
        if (transparent) {
            holder.itemView.setBackgroundResource(R.color.translucent)
        } else {
            if (bgColorRes != -1 && dataList[position].fieldElementCode != Int.MAX_VALUE && dataList[position].fieldElementCode != Int.MIN_VALUE) {
                // If setting the background throws, the error is printed and the row is still
                // bound.
                try {
                    holder.itemView.setBackgroundResource(bgColorRes)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        holder.bind(dataList[position], position, context)
    }

    /**
     * 视频类型
     */
    internal class VideoHolder(itemView: View) : FormRecordDetailViewHolder(itemView) {
        internal val rlPlayView: RelativeLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rlPlayView) }
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val ivVideoBg: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivVideoBg) }

        /**
         * The thumbnail is built from the path in entity.value with the MINI_KIND size. Tapping
         * the play area opens a VideoPlayDialog, but only when the context is a FragmentActivity.
         */
        override fun bind(entity: FiledSubmitEntity, position: Int, context: Context) {
            tvName.text = entity.fieldName
            ivVideoBg.setImageBitmap(ImagUtils.createVideoThumbnail(entity.value, MediaStore.Images.Thumbnails.MINI_KIND))
            rlPlayView.setOnClickListener {
                // The play area stays disabled until the dialog's onDestroyListener turns it back
                // on, so repeated taps can't open several dialogs.
                rlPlayView.isEnabled = false
                if (context is FragmentActivity) {
                    val tag = VideoPlayDialog::class.java.simpleName
                    var fragment = context.supportFragmentManager.findFragmentByTag(tag)
                    // An older dialog under the same tag is removed synchronously, so the tag is
                    // free before the new dialog is shown.
                    if (fragment is VideoPlayDialog) {
                        // 移除已存在的同名弹窗
                        context.supportFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
                    }
                    val fm = context.supportFragmentManager
                    val videoPlayDialog = VideoPlayDialog()
                    videoPlayDialog.onAgreeListener = { }
                    videoPlayDialog.onDestroyListener = {
                        rlPlayView.isEnabled = true
                    }
                    entity.value?.let { it1 -> videoPlayDialog.show(context, fm, tag, it1,false,true) }
                }
            }
        }
    }

    /**
     * 星级评价
     */
    internal class RatingBarViewHolder(itemView: View) : FormRecordDetailViewHolder(itemView) {
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val ratingBar: LzmRatingBar by lazy { itemView.findViewById<LzmRatingBar>(R.id.ratingBar) }

        /**
         * Set once per holder, so the rating row is always display-only.
         */
        init {
            ratingBar.canOperate = false
        }

        override fun bind(entity: FiledSubmitEntity, position: Int, context: Context) {
            tvName.text = entity.fieldName
            try {
                // A null value shows 0 stars. A non-integer string such as "4.5" makes toInt throw
                // NumberFormatException, which is caught below and also gives 0.
                ratingBar.setRating(entity.value?.toInt() ?: 0)
            } catch (e: Exception) {
                e.printStackTrace()
                ratingBar.setRating(0)
            }
        }
    }

    /**
     * 附件类型
     */
    internal class AnnexViewHolder(itemView: View) : FormRecordDetailViewHolder(itemView) {
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val multiTipPhotoView: MultiTipPhotoView by lazy { itemView.findViewById<MultiTipPhotoView>(R.id.multiTipPhotoView) }

        override fun bind(entity: FiledSubmitEntity, position: Int, context: Context) {
            tvName.text = entity.fieldName
            // A null value is passed on as an empty string.
            multiTipPhotoView.showImg(entity.value ?: "")
        }
    }

    /**
     * 图片类型
     */
    internal class ImageViewHolder(itemView: View, pool: RecyclerView.RecycledViewPool) : FormRecordDetailViewHolder(itemView) {
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val multiPhotoView: MultiPhotoView by lazy { itemView.findViewById<MultiPhotoView>(R.id.multiPhotoView) }

        init {
            // Runs once per holder, so every nested photo list takes its item views from the
            // adapter's shared pool.
            multiPhotoView.setRecycledViewPool(pool)
        }

        override fun bind(entity: FiledSubmitEntity, position: Int, context: Context) {
            tvName.text = entity.fieldName
            // Adding and deleting are turned off, so the photos are display-only.
            multiPhotoView.bindData(entity.value ?: "", addEnable = false, deleteEnable = false)
        }
    }

    /**
     * 地址类型
     */
    internal class AddrHolder(itemView: View) : FormRecordDetailViewHolder(itemView) {
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val tvProvince: TextView by lazy { itemView.findViewById<TextView>(R.id.tvProvince) }
        private val tvStreet: TextView by lazy { itemView.findViewById<TextView>(R.id.tvStreet) }

        override fun bind(entity: FiledSubmitEntity, position: Int, context: Context) {
            tvName.text = entity.fieldName
            // The value is split on commas, and the first part goes to the province and the second
            // to the street. For example, "A,B,C" shows A and B and ignores C. "A" shows A with an
            // empty street, and null shows both empty.
            val list = entity.value?.split(",") ?: listOf("", "")
            tvProvince.text = if (list.size >= 1) list[0] else ""
            tvStreet.text = if (list.size > 1) list[1] else ""
        }
    }

    /**
     * 文本类型
     */
    internal class TextViewHolder(itemView: View) : FormRecordDetailViewHolder(itemView) {
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val tvValue: TextView by lazy { itemView.findViewById<TextView>(R.id.tvValue) }
        /**
         * The two text colours are resolved once when the holder is created, not on every bind.
         */
        private val textColor1 = ContextCompat.getColor(itemView.context, R.color.c4)
        private val textColor2 = ContextCompat.getColor(itemView.context, R.color.c7)

        override fun bind(entity: FiledSubmitEntity, position: Int, context: Context) {
            tvName.text = entity.fieldName
            var value = entity.value
            // A null or empty value is shown as "-" in colour c7; any other value is shown in c4.
            // The colour is set on every bind because holders are recycled between rows.
            if (value == null || value.isEmpty()) {
                tvValue.setTextColor(textColor2)
                value = "-"
            } else {
                tvValue.setTextColor(textColor1)
            }
            tvValue.text = value
        }
    }

    /**
     * The divider layout is static, so there is nothing to bind.
     */
    private class DividerViewHolder(itemView: View) : FormRecordDetailViewHolder(itemView) {
        override fun bind(entity: FiledSubmitEntity, position: Int, context: Context) {
        }
    }

    /**
     * Hosts a single external view inside rlContent. A null childView leaves the container empty.
     */
    internal class HeaderViewHolder(itemView: View, private val childView: View?) : FormRecordDetailViewHolder(itemView) {
        private val rlContent: RelativeLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.rlContent) }


        override fun bind(entity: FiledSubmitEntity, position: Int, context: Context) {
            if (childView == null) {
                return
            }
            // If the view is already the container's only child, nothing is done, so rebinding the
            // same holder doesn't detach and reattach it.
            if (rlContent.childCount == 1 && rlContent.getChildAt(0) == childView) {
                return
            }
            rlContent.removeAllViews()
            // A View can have only one parent, and addView throws IllegalStateException if it
            // already has one. So the view is first detached from where it is now, for example
            // another holder's rlContent.
            val parent = childView.parent
            if (parent is ViewGroup) {
                parent.removeView(childView)
            }
            rlContent.addView(childView)
        }
    }
}

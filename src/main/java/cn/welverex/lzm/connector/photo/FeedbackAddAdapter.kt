/*
 * Backs a GridView of picked images followed by one trailing add tile, which disappears once
 * maxImgs images are held. getCount, getItemViewType and getItem share one rule: position
 * items.size is the add tile, but only while the list is below the limit. Each image tile opens a
 * browser when tapped and removes its item through the delete view. The add tile forwards clicks
 * to addImgListener, which the owner sets.
 */
package cn.welverex.lzm.connector.photo

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.R
import coil.request.ImageRequest
import java.io.File

/**
 * 反馈／拍照上传图片时，添加图片的适配器
 * @param items 已添加到集合中的数据
 * @param maxImgs 允许添加的最多图片数量
 */
class FeedbackAddAdapter @JvmOverloads constructor(items: MutableList<FeedBackImg>, private var maxImgs: Int = 3) : BaseAdapter() {

    /**
     * Every method reads this with !!, so it must stay non-null while the adapter is attached.
     */
    var items: MutableList<FeedBackImg>? = items

    @LayoutRes
    private var addImageBgRes: Int = R.layout.connector_item_feedback_add

    @LayoutRes
    private var selectImageBgRes: Int = R.layout.connector_item_feedback_img

    class ViewHolder(view: View) {
        var ivFeedbackImg: ImageView = view.findViewById(R.id.iv_feedback_img)

        //删除
        var viFeedbackDel: View = view.findViewById(R.id.vi_feedback_del)
    }

    fun addItem(item: FeedBackImg) {
        // Items with a null or empty imgPath are dropped here, so this path adds no blank tiles.
        if (TextUtils.isEmpty(item.imgPath)) return
        items!!.add(item)
        notifyDataSetChanged()
    }

    fun addItemList(list: List<FeedBackImg>) {
        if (list.isEmpty()) return
        items!!.addAll(list)
        notifyDataSetChanged()
    }

    fun refreshData(list: List<FeedBackImg>) {
        // An empty list leaves the current items untouched, so this method never clears the grid.
        if (list.isEmpty()) return
        // The identity check stops clear() from emptying the list before the copy when the caller
        // passes the adapter's own list.
        if (list !== items) {
            items!!.clear()
            items!!.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // Example with maxImgs 3: two items give a count of 3 (two images plus the add tile), and
        // three items also give 3, with no add tile.
        return if (items!!.size >= maxImgs) {
            items!!.size
        } else {
            items!!.size + 1
        }
    }

    override fun getItem(position: Int): FeedBackImg? {
        // Null marks the add tile; once the limit is reached no position equals items.size.
        return if (position == items!!.size) {
            null
        } else {
            items!![position]
        }
    }

    override fun getItemId(position: Int): Long { return position.toLong() }

    override fun getViewTypeCount() = 2

    override fun getItemViewType(position: Int): Int {
        if (items!!.size >= maxImgs) {
            return VIEW_TYPE_IMG
        }
        return if (position == items!!.size) {
            VIEW_TYPE_ADD
        } else {
            VIEW_TYPE_IMG
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val context = parent.context
        // Each tile is a 90dp square, and every call inflates a new view without reusing
        // convertView.
        val imgWidth = dp2px(context, 90) //item宽度
        val view: View
        if (getItemViewType(position) == VIEW_TYPE_ADD) {
            view = LayoutInflater.from(parent.context).inflate(addImageBgRes, parent, false)
            val layoutParams = ViewGroup.LayoutParams(imgWidth, imgWidth)
            view.layoutParams = layoutParams
            view.setOnClickListener(addImgListener)
        }
        else {
            view = LayoutInflater.from(parent.context).inflate(selectImageBgRes, parent, false)
            val layoutParams = ViewGroup.LayoutParams(imgWidth, imgWidth)
            view.layoutParams = layoutParams
            val holder = ViewHolder(view)
            val param = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Insets the image by 8dp on every side within its tile.
            val imgMargin = dp2px(context, 8)
            param.rightMargin = imgMargin
            param.topMargin = imgMargin
            param.bottomMargin = imgMargin
            param.leftMargin = imgMargin
            holder.ivFeedbackImg.layoutParams = param
            holder.ivFeedbackImg.scaleType = ImageView.ScaleType.CENTER_CROP
            holder.ivFeedbackImg.setOnClickListener {
                //点击图片放大显示
                val activity = it.context as Activity
                // The browser gets every imgPath, with the tapped position as its start index.
                ImageBrowseActivity.launch(activity, it, items!!.map { it.imgPath }, position)
            }
            holder.viFeedbackDel.setOnClickListener {
                //点击图标删除item
                items!!.removeAt(position)
                notifyDataSetChanged()
            }

            val item = getItem(position)
            val imgPath = item!!.imgPath
            val coilLoader = UiUtils.getCoilLoader()
            val placeholder = cn.welverex.lzm.common.R.mipmap.placeholder_banner
            // A null or empty path shows the placeholder. A local path is loaded through a File,
            // and any other path is passed to Coil as the string itself.
            if (imgPath.isNullOrEmpty()) {
                try {
                    holder.ivFeedbackImg.setImageResource(placeholder)
                } catch (e: Exception) {
                }
            } else if (FileUtl.isLocalPath(imgPath)) {
                val bitmap = File(imgPath) //加载本地图片
                coilLoader.enqueue(ImageRequest.Builder(holder.ivFeedbackImg.context).data(bitmap).target(holder.ivFeedbackImg).build())
            } else {
                coilLoader.enqueue(ImageRequest.Builder(holder.ivFeedbackImg.context).data(imgPath).target(holder.ivFeedbackImg).build())
            }
        }
        return view
    }

    fun setAddImageBgRes(@LayoutRes res: Int) {
        addImageBgRes = res
    }

    fun setSelectImageBgRes(@LayoutRes res: Int) {
        selectImageBgRes = res
    }

    companion object {
        private const val VIEW_TYPE_IMG = 0
        private const val VIEW_TYPE_ADD = 1
    }

    /**
     * Attached to the add tile on every getView, so it must be set before the grid is laid out for
     * clicks to work.
     */
    var addImgListener: View.OnClickListener? = null

}

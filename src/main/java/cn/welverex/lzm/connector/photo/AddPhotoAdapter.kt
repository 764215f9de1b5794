/*
 * Drives a RecyclerView of picked images with an optional trailing add cell. getItemCount and
 * getItemViewType together decide the layout: up to maxImageNum images, plus one add cell while
 * addEnable is set and the limit is not reached. Each PhotoViewHolder tags the clicked view with
 * its bound position. The adapter's shared listeners read that tag to open the image browser or to
 * remove the item, then rebind everything and notify deleteListener.
 */
package cn.welverex.lzm.connector.photo

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.R
import coil.request.ImageRequest
import java.io.File

internal class AddPhotoAdapter(

    //图片列表bean
    var beanList: MutableList<FeedBackImg> = mutableListOf<FeedBackImg>(),
    //最大 图片数
    var maxImageNum: Int = 9,
    //是否可以添加
    var addEnable: Boolean = true,
    //是否可以删除
    var deleteEnable: Boolean = true,
    //添加图片事件回调
    var addImageListener: (() -> Unit)? = null,
    var deleteListener: (() -> Unit)? = null
) : RecyclerView.Adapter<AddPhotoAdapter.AddPhotoViewHolder>() {

    //半径
    var radius: Int = 0

    //不可删除的图片数量, 默认0
    var disDeleteNum = 0

    /**
     * 添加图片布局键
     */
    var addLayoutRes: Int = -1

    /**
     * Stores the given list itself, not a copy, so a later delete also removes the entry from the
     * caller's list.
     */
    fun refreshData(list: MutableList<FeedBackImg>) {
        this.beanList = list
        notifyDataSetChanged()
    }

    private val addClickListener = View.OnClickListener {
        addImageListener?.invoke()
    }

    /**
     * Opens the browser over every path in beanList, starting at the tagged position; the view's
     * context is cast to Activity.
     */
    private val imageClickListener = View.OnClickListener {
        val pos = it.getTag(R.id.multi_photo_item_click_position) as? Int ?: return@OnClickListener
        ImageBrowseActivity.launch(
            it.context as Activity, it,
            beanList.map { item -> item.imgPath }, pos
        )
    }
    /**
     * A tagged position past the end, for example after the list shrank since binding, is ignored.
     * After removal the whole list is rebound, because every later item's position shifts by one.
     */
    private val deleteClickListener = View.OnClickListener {
        val pos = it.getTag(R.id.multi_photo_item_click_position) as? Int ?: return@OnClickListener
        if (pos >= this.beanList.size) return@OnClickListener
        this@AddPhotoAdapter.beanList.removeAt(pos)
        notifyDataSetChanged()
        deleteListener?.invoke()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddPhotoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            IMAGE -> {
                PhotoViewHolder(
                    inflater.inflate(
                        R.layout.connector_item_form_img,
                        parent, false
                    ),
                    deleteEnable, imageClickListener, deleteClickListener
                )
            }
            else -> {
                // addLayoutRes is used only when positive, so the default -1 picks the built-in
                // layout; if inflating the custom layout throws, the built-in one is inflated
                // instead.
                var layout: Int = R.layout.connector_item_form_add_image
                var view: View? = null
                try {
                    if (addLayoutRes > 0) {
                        view = inflater.inflate(addLayoutRes, parent, false)
                    } else {
                        view = inflater.inflate(layout, parent, false)
                    }
                } catch (e: Exception) {
                    view = inflater.inflate(layout, parent, false)
                }
                AddViewHolder(
                    view!!, addClickListener
                )
            }
        }
    }

    /**
     * Example with maxImageNum 9 and 3 images: positions 0–2 are IMAGE and position 3 is
     * ADD_IMAGE. With 9 or more images, every position is IMAGE.
     */
    override fun getItemViewType(position: Int): Int {
        //当照片list无数据时，显示添加图片（需判断添加图片是否可用）
        if (beanList.isEmpty()) return ADD_IMAGE
        //当照片list数量大于等于maxImageNum时，无论最后一项是否为添加图片(已经添加了图片)，都显示图片
        return if (beanList.size >= maxImageNum) IMAGE else {
            //当照片list未达到maxImageNum，且按照已经添加的图片在list中空出来了的地方，则显示添加图片
            //否则显示图片
            if (position < beanList.size) IMAGE else ADD_IMAGE
        }
    }

    /**
     * Example with maxImageNum 9: 4 images with addEnable give 5 cells, while 12 images give 9, so
     * images past the limit are not shown.
     */
    override fun getItemCount(): Int {
        return when {
            //当照片list无数据时，显示添加图片（是否可用需在getItemViewType中判断处理）
            beanList.isEmpty() -> if (addEnable) 1 else 0
            //当照片list数量大于等于maxImageNum时，无论最后一项是否为添加图片(已经添加了图片)，都显示maxImageNum个照片
            beanList.size >= maxImageNum -> maxImageNum
            //照片list数量不为空，且未达到maxImageNum时，当添加图片可用时按list+1显示，否则按实际list数量显示
            else -> if (addEnable) beanList.size + 1 else beanList.size
        }
    }

    /**
     * The add cell sits at position beanList.size, so this guard also skips it; its bind is empty
     * anyway.
     */
    override fun onBindViewHolder(holder: AddPhotoViewHolder, position: Int) {
        //当滑动刷新重新绑定的自后可能已经删除了一条图文信息，
        //导致position数据已经越界，因此判断不处理。
        if (position >= beanList.size) return
        holder.bind(beanList[position], position, radius, disDeleteNum)
    }

    abstract class AddPhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(bean: FeedBackImg, position: Int, radius: Int, disDeleteNum: Int)
    }

    private class PhotoViewHolder(
        itemView: View,
        private val deleteEnable: Boolean,
        //点击查看大图
        private var imageClickListener: View.OnClickListener,
        //点击删除图片
        private var deleteClickListener: View.OnClickListener
    ) : AddPhotoViewHolder(itemView) {

        private val ivPhoto: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.ivPhoto)
        }
        private val ivDelete: ImageView  by lazy {
            itemView.findViewById<ImageView>(R.id.ivDelete)
        }


        /**
         * Listeners are set once per holder and read pos at click time, so a recycled holder
         * reports its latest bound position; -1 means not bound yet.
         */
        init {
            ivPhoto.setOnClickListener {
                if (pos < 0) return@setOnClickListener
                it.setTag(R.id.multi_photo_item_click_position, pos)
                imageClickListener.onClick(it)
            }
            ivDelete.setOnClickListener {
                if (pos < 0) return@setOnClickListener
                it.setTag(R.id.multi_photo_item_click_position, pos)
                deleteClickListener.onClick(it)
            }
        }

        private var pos = -1
        override fun bind(bean: FeedBackImg, position: Int, radius: Int, disDeleteNum: Int) {
            pos = position
            // With radius 0, images load through the shared Coil loader: an empty path shows the
            // placeholder, a local path loads as a File, and anything else goes to Coil as-is.
            // Other radii go to loadRound.
            if (radius == 0) {
                val path = bean.imgPath
                val loader = (UiUtils.getCoilLoader())
                val placeholder = cn.welverex.lzm.common.R.mipmap.placeholder_banner
                if (path.isNullOrEmpty()) {
                    kotlin.runCatching {
                        ivPhoto.setImageResource(placeholder)
                    }
                } else if (FileUtl.isLocalPath(path)) {
                    loader.enqueue(
                        ImageRequest.Builder(ivPhoto.context)
                            .data(File(path)).target(ivPhoto).build()
                    )
                } else {
                    loader.enqueue(
                        ImageRequest.Builder(ivPhoto.context)
                            .data(path).target(ivPhoto).build()
                    )
                }
            } else {
                ivPhoto.loadRound(bean.imgPath, radius)
            }
            // disDeleteNum overrides deleteEnable for the leading items: with disDeleteNum 2,
            // positions 0 and 1 never show the delete icon.
            ivDelete.visibility = if (deleteEnable) View.VISIBLE else View.GONE
            if (position < disDeleteNum) {
                ivDelete.visibility = View.GONE
            }
        }
    }

    private class AddViewHolder(
        itemView: View,
        addImageListener: View.OnClickListener? = null
    ) : AddPhotoViewHolder(itemView) {

        init {
            // The whole add cell is clickable and reaches addImageListener through the adapter's
            // addClickListener.
            itemView.setOnClickListener(addImageListener)
        }

        override fun bind(bean: FeedBackImg, position: Int, radius: Int, disDeleteNum: Int) {
        }

    }

    companion object {
        private const val ADD_IMAGE = 2
        private const val IMAGE = 1
    }


}

/*
 * Shows a grid of images as a RecyclerView driven by an AddPhotoAdapter, which is created on first
 * use and installs itself on this view. The XML attributes read in init set the column count,
 * corner radius and add-button layout before that first use. Every bindData overload ends in the
 * MutableList one, which configures the adapter, refreshes its data and then passes the current
 * list to imageNotifyListener. The string overload builds images from comma-separated URLs. The
 * edit overload builds an add action that calls pickPhoto and rebinds with the picked result.
 */
package cn.welverex.lzm.connector.photo

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureBean
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureResult

/**
 * 多图片控件
 *
 * @param context Context
 * @param attr AttributeSet
 */
class MultiPhotoView(context: Context, attr: AttributeSet) : RecyclerView(context, attr) {
    /**
     * The adapter copies radius, addLayoutRes and spanCount when it is first accessed, so changing
     * those fields afterwards has no effect on the grid.
     */
    internal val addPhotoAdapter by lazy {
        // When the adapter invokes this callback, the current photoList is forwarded to
        // imageNotifyListener.
        AddPhotoAdapter(addImageListener = {
            imageNotifyListener?.invoke(photoList)
        }).apply {
            this.radius = this@MultiPhotoView.radius
            this.addLayoutRes = this@MultiPhotoView.addLayoutRes
            layoutManager = GridLayoutManager(context, spanCount)
            overScrollMode = View.OVER_SCROLL_NEVER
            // Attaching the adapter here means any first access to addPhotoAdapter, including
            // reading photoList, also attaches it to this view.
            adapter = this
        }
    }

    // 在Xml中无法使用
    var imageNotifyListener: ((List<FeedBackImg>) -> Unit)? = null
    // 在Xml中无法使用
    var disDeleteNum = 0

    // XML配置项
    var spanCount = 3
    /**
     * Stays -1 when the addLayout attribute is not set.
     */
    var addLayoutRes = -1
    var radius = 0

    init {
        context.obtainStyledAttributes(attr, R.styleable.MultiPhotoView).apply {
            spanCount = getInt(R.styleable.MultiPhotoView_spanCount, spanCount)
            // Unlike the other two attributes, this one falls back to 0 rather than to the field's
            // current value.
            radius = getInt(R.styleable.MultiPhotoView_photo_radius, 0)
            addLayoutRes = getResourceId(R.styleable.MultiPhotoView_addLayout, addLayoutRes)
            // Releases the TypedArray, so it must come after all the reads.
            recycle()
        }
    }

    /**
     * Reads the adapter's list directly, so the result reflects the latest refreshData call.
     */
    val photoList: List<FeedBackImg>
        get() = addPhotoAdapter.beanList


    /**
     * 显示图片地址
     */
    fun bindData(
            imageUrl: String,
            maxImageNum: Int = 9,
            addEnable: Boolean = true,
            deleteEnable: Boolean = true,
            addImageListener: (() -> Unit)? = null
    ) {
        // Each non-empty comma-separated piece becomes one image. The view is hidden only when this
        // list is empty.
        imageUrl.split(",").filter { it.isNotEmpty() }.map { FeedBackImg(it) }
                .takeIf { it.isNotEmpty() }?.let {
                    visibility = View.VISIBLE
                    bindData(
                            it.toMutableList(), maxImageNum, addEnable, deleteEnable, addImageListener
                    )
                } ?: run { visibility = View.GONE }

    }

    /**
     * disDeleteNum is copied into the adapter only here, so set it before calling bindData.
     */
    fun bindData(
        beanList: MutableList<FeedBackImg>,
        maxImageNum: Int = 9,
        addEnable: Boolean = true,
        deleteEnable: Boolean = true,
        addImageListener: (() -> Unit)? = null,
        deleteImageListener: (() -> Unit)? = null
    ) {
        addPhotoAdapter.apply {
            this.addEnable = addEnable
            this.deleteEnable = deleteEnable
            this.maxImageNum = maxImageNum
            this.addImageListener = addImageListener
            this.deleteListener = deleteImageListener
            this.disDeleteNum = this@MultiPhotoView.disDeleteNum
            refreshData(beanList)
        }
        // The listener runs after refreshData so it sees the new list, and it runs on every bind
        // even if the list did not change.
        imageNotifyListener?.invoke(photoList)
    }

    /**
     * A single edit flag turns both adding and deleting on or off, and no delete listener is
     * passed on.
     */
    fun bindData(
        beanList: List<FeedBackImg> = emptyList(),
        maxImageNum: Int = 9,
        edit: Boolean = true,
        pickPhoto: ((num: Int, selection: MutableList<PictureBean>?, callback: PictureResult) -> Unit)? = null

    ) {
        // When edit is false, tapping add does nothing.
        val addListener = {
            if (edit) {
                val result = object : PickMediaUtil.PictureResult {
                    override fun result(pathList: List<PickMediaUtil.PictureBean>) {
                        // The picked list replaces the whole current list. Because pickPhoto is
                        // passed along, this call resolves to this same overload, which rebuilds
                        // the add action.
                        bindData(pathList.toFeedBackImgList().toMutableList(), maxImageNum, edit, pickPhoto)
                    }
                }
                // The current images are sent as the preselection, and maxImageNum caps the total.
                pickPhoto?.invoke(
                    maxImageNum,
                    addPhotoAdapter.beanList.toPictureBeanList()?.toMutableList(),
                    result
                )
            }
        }
        bindData(beanList.toMutableList(), maxImageNum, edit, edit, addListener)
    }
}

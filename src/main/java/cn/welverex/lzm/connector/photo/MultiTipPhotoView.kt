/*
 * Lays out a wrapping grid of photo cells that let the user pick, view or remove pictures; each
 * cell shows a tip label for an empty slot or the loaded picture. bind works out on a background
 * dispatcher how many cells the pool lacks and builds them. Then, on the main thread, it stores
 * the latest list, mode and picker, hides surplus cells and binds each bean to the cell at the
 * same index. A last main-thread step gives visible cells a fixed column width and re-adds them
 * when the children look changed. Cells write picked or cleared pictures straight into their bean,
 * then fire the content-change listener.
 */
package cn.welverex.lzm.connector.photo

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureBean
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureResult
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.getParentPadding

import coil.request.ImageRequest

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.qmuiteam.qmui.alpha.QMUIAlphaConstraintLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

import java.io.File

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 带提示文字的多图选择/展示控件
 *
 */
class MultiTipPhotoView(context: Context, attr: AttributeSet? = null) :
    FlexboxLayout(context, attr) {

    /**
     * Pool of cells reused across binds; it only grows, and cell i always shows tipList[i], so
     * surplus cells are hidden rather than dropped.
     */
    private val viewList = ArrayList<TipPhotoView>()

    init {
        flexDirection = FlexDirection.ROW
        flexWrap = FlexWrap.WRAP
        alignItems = AlignItems.FLEX_START
        justifyContent = JustifyContent.FLEX_START
        setShowDivider(SHOW_DIVIDER_MIDDLE)
        setDividerDrawable(
            ContextCompat.getDrawable(context, R.drawable.connector_flex_divider))
    }

    /**
     * 内容发生改变
     */
    private var onChangeListener: (() -> Unit)? = null

    /**
     * Called after a cell's picture is picked or deleted, once the bean has already been changed.
     */
    fun setOnContentChange(listener: () -> Unit) {
        onChangeListener = listener
    }

    /**
     * What the latest bind was given. The pooled views' listeners read these, so a reused view
     * acts on the list, mode and picker it shows now.
     */
    private var tipList: List<TipPhotoBean> = emptyList()
    private var edit = true
    private var pickPhoto: ((count: Int, imgList: List<PictureBean>?, listener: PictureResult) -> Unit)? = null

    fun bind(
        tipList: List<TipPhotoBean>,
        edit: Boolean = true,
        pickPhoto: ((
            count: Int,
            imgList: List<PictureBean>?,
            listener: PictureResult
        ) -> Unit)? = null
    ): Job = GlobalScope.launch {
        val list = withContext(Dispatchers.Default) {
            val visibleList = ArrayList<TipPhotoView>()
            if (tipList.isEmpty()) {
                return@withContext visibleList
            }
            // Positive means cells must be created, negative means cells must be hidden; e.g. 5
            // beans and 3 pooled cells give 2 new cells, while 2 beans and 5 cells give -3.
            val min = tipList.size - viewList.size
            if (min > 0) {
                (0 until min).forEach { _ ->
                    val view = TipPhotoView(context)
                    // Picker callback for this cell: an empty result clears the bean's picture,
                    // otherwise only the first entry is kept since the picker is asked for one.
                    val pictureResult = object : PictureResult {
                        override fun result(pathList: List<PictureBean>) {
                            view.bean?.pictureBean = if (pathList.isEmpty()) {
                                null
                            } else {
                                pathList[0]
                            }
                            view.refresh()
                            onChangeListener?.invoke()
                        }
                    }
                    // Only empty cells are clickable (see TipPhotoView.bind), so this opens the
                    // picker for an unfilled slot, passing the current picture, if any, as the
                    // preselection.
                    view.addClickListener = View.OnClickListener {
                        if (view.bean == null) return@OnClickListener
                        if (!this@MultiTipPhotoView.edit) return@OnClickListener
                        this@MultiTipPhotoView.pickPhoto?.invoke(1, view.bean?.pictureBean?.run { listOf(this) }, pictureResult)
                    }
                    view.imgClickListener = View.OnClickListener { v ->
                        val imgList = this@MultiTipPhotoView.tipList.mapNotNull {
                            it.pictureBean?.path
                        }
                        // Positions count every bean, but imgList holds only beans that have a
                        // path, so the index is the number of pictures before the tapped one.
                        // Clamping keeps the index within imgList.
                        val index = this@MultiTipPhotoView.tipList.take(view.position).count { it.pictureBean?.path != null }
                        val position =
                            if (index >= imgList.size) imgList.size - 1 else index
                        ImageBrowseActivity.launch(view.context as Activity, v, imgList, position)
                    }
                    // Clears only the bean's picture, so the cell returns to its tip state on
                    // refresh and the bean stays in tipList.
                    view.deleteClickListener = View.OnClickListener {
                        if (!this@MultiTipPhotoView.edit) return@OnClickListener
                        view.bean?.pictureBean = null
                        view.refresh()
                        onChangeListener?.invoke()
                    }
                    // Runs once per cell, after its first layout, to fix the height to a 159:93
                    // ratio of the width; e.g. a width of 318 gives a height of 186.
                    view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            val with = view.width
                            val height = (with.toFloat() / 159 * 93).toInt()
                            val layoutParams = view.layoutParams
                            if (layoutParams.height != height) {
                                layoutParams.height = height
                                view.layoutParams = layoutParams
                            }
                        }
                    })
                    viewList.add(view)
                }
            }
            // Launched as a child of the withContext scope, so withContext waits for it and the
            // returned visibleList is filled. View state is touched only on the main thread.
            launch(Dispatchers.Main.immediate) {
                // Stored before any cell is bound, so listeners on reused cells act on this list,
                // mode and picker.
                this@MultiTipPhotoView.tipList = tipList
                this@MultiTipPhotoView.edit = edit
                this@MultiTipPhotoView.pickPhoto = pickPhoto
                if (min < 0) {
                    (0 until abs(min)).forEach {
                        // Hides from the end of the pool; e.g. min = -3 with 5 cells hides indices
                        // 4, 3 and 2.
                        val last = viewList.size - 1 - it
                        if (last >= 0) {
                            viewList[last].visibility = View.GONE
                        }
                    }
                }
                val size = tipList.size
                (0 until size).forEach {
                    val view = viewList[it]
                    // Shown before bind, so an empty cell that bind hides in read-only mode stays
                    // hidden.
                    view.visibility = View.VISIBLE
                    view.bind(tipList[it], it, edit)
                        .run {
                            visibleList.add(view)
                        }
                }
            }
            return@withContext visibleList
        }
        // Child of the outer job, so the Job returned by bind completes only after the cells are
        // laid out.
        launch(Dispatchers.Main.immediate) {
            val layout: FlexboxLayout = this@MultiTipPhotoView
            val bean = FlexBoxChildItemBean(2f, list)
            // Rebuilds children only when there is nothing to show, the count differs, or the
            // first cell is not attached here; otherwise existing children and their params are
            // kept.
            if (bean.viewList.isEmpty() || bean.viewList.size != layout.childCount || bean.viewList[0].parent != layout) {
                val dividerHeight = layout.dividerDrawableHorizontal?.intrinsicHeight ?: 0
                val dividerSpace = (bean.columnNum - 1) * dividerHeight
                val context = layout.context
                // 按列数平分屏幕宽度（减去间距和父布局内边距）
                val itemWidth = ((context.getScreenWidth()
                        - (bean.columnNum - 1) * context.dp2px(bean.space)
                        - getParentPadding(layout)) / bean.columnNum).toInt()
                // An empty list ends here with every child removed.
                layout.removeAllViews()
                for (view in bean.viewList) {
                    if (view.visibility != View.VISIBLE) continue
                    val params = FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Equal min and max width pin each cell to itemWidth whatever the MATCH_PARENT
                    // width asks for.
                    params.maxWidth = itemWidth
                    params.minWidth = itemWidth
                    view.layoutParams = params
                    (view.parent as? ViewGroup)?.removeView(view)
                    // removeAllViews detached cells from this layout; the removal just above
                    // covers a cell still held by another parent, since addView rejects a child
                    // that already has one.
                    layout.addView(view)
                }
            }
        }
    }

    /**
     * One grid cell. It holds the bean it shows, its index and the mode, so refresh can rebind it,
     * and it forwards clicks to listeners set by the parent.
     */
    private class TipPhotoView(context: Context) : QMUIAlphaConstraintLayout(context) {

        /**
         * 添加按钮
         */
        var addClickListener: View.OnClickListener? = null

        /**
         * 单击取消按钮
         */
        var deleteClickListener: View.OnClickListener? = null

        /**
         * 单击工艺图
         */
        var imgClickListener: View.OnClickListener? = null

        /**
         * 当前绑定的数据
         */
        var bean: TipPhotoBean? = null

        /**
         * 排位
         */
        var position = 0

        /**
         * Kept only so refresh can rebind in the same mode.
         */
        private var edit = false

        /**
         * The root starts disabled and stays at full opacity while disabled. bind enables it only
         * for an empty slot, so the root click acts as the add button only there.
         */
        init {
            isEnabled = false
            setChangeAlphaWhenDisable(false)
            LayoutInflater.from(context).inflate(R.layout.connector_item_tip_photo, this, true)
            // Every handler here ignores clicks before the first bind, when bean is still null.
            findViewById<QMUIAlphaImageButton>(R.id.ivDelete).setOnClickListener {
                if (bean == null) return@setOnClickListener
                deleteClickListener?.onClick(it)
            }
            findViewById<RadiusAlphaImageView>(R.id.iv).setOnClickListener {
                if (bean == null) return@setOnClickListener
                imgClickListener?.onClick(it)
            }
            setOnClickListener {
                if (bean == null) return@setOnClickListener
                addClickListener?.onClick(it)
            }
        }

        /**
         * 刷新视图
         */
        fun refresh() {
            bean?.run {
                // Reuses the stored position and mode; only the bean's picture may have changed.
                bind(this, position, edit)
            }
        }

        fun bind(tipPhotoBean: TipPhotoBean, position: Int, edit: Boolean) = tipPhotoBean.apply {
            this@TipPhotoView.bean = tipPhotoBean
            this@TipPhotoView.position = position
            this@TipPhotoView.edit = edit
            // A null picture or an empty path counts as an empty slot.
            if (null == pictureBean || pictureBean?.path.isNullOrEmpty()) {
                findViewById<RadiusAlphaImageView>(R.id.iv).visibility = View.INVISIBLE
                findViewById<QMUIAlphaImageButton>(R.id.ivDelete).visibility = View.GONE
                findViewById<QMUIAlphaTextView>(R.id.tvTip).visibility = View.VISIBLE
                findViewById<View>(R.id.viewBg).visibility = View.VISIBLE
                // Falls back to the default label when the bean has no tip.
                findViewById<QMUIAlphaTextView>(R.id.tvTip).text =
                    if (tip.isNullOrEmpty()) "添加" else tipPhotoBean.tip
                this@TipPhotoView.isFocusable = true
                this@TipPhotoView.isClickable = true
                this@TipPhotoView.isEnabled = true
                // In read-only mode an empty slot is hidden entirely, so only filled pictures
                // show.
                this@TipPhotoView.visibility = if (edit) View.VISIBLE else View.GONE
            } else {
                findViewById<QMUIAlphaTextView>(R.id.tvTip).visibility = View.GONE
                findViewById<RadiusAlphaImageView>(R.id.iv).apply {
                    visibility = View.VISIBLE
                    val path = tipPhotoBean.pictureBean?.path ?: ""
                    val coilLoader = UiUtils.coilLoader
                    if (path.isEmpty()) {
                        try {
                            setImageResource(cn.welverex.lzm.common.R.mipmap.placeholder_banner)
                        } catch (e: Exception) {
                            // 占位图设置失败时忽略
                        }
                    } else if (FileUtl.isLocalPath(path)) {
                        // Local paths are loaded as files; any other path is passed to the loader
                        // as is.
                        coilLoader.enqueue(ImageRequest.Builder(context).data(File(path)).target(this).build())
                    } else {
                        coilLoader.enqueue(ImageRequest.Builder(context).data(path).target(this).build())
                    }
                }
                findViewById<View>(R.id.viewBg).visibility = View.GONE
                // The delete button exists only in edit mode, and the root is disabled so a tap
                // reaches the image, which opens the browser.
                findViewById<QMUIAlphaImageButton>(R.id.ivDelete).visibility = if (edit) View.VISIBLE else View.GONE
                this@TipPhotoView.isFocusable = false
                this@TipPhotoView.isClickable = false
                this@TipPhotoView.isEnabled = false
            }
        }
    }

    /**
     * 传入图片地址串，只读展示
     */
    fun showImg(value: String) {
        // Each piece of the split string becomes a bean whose picture path is that piece. They are
        // bound read-only, so no tips, picker or delete buttons appear.
        bind(
            ImageBrowseActivity.splitImageUrl(value).map { TipPhotoBean(null, PictureBean(0L, it, "")) },
            false
        )
    }
}

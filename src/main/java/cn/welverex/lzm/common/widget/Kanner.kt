/*
 * Shows a looping image carousel built from a ViewPager plus a row of indicator dots, with images
 * loaded from URLs through Coil or from resource ids. When there are several images, each list is
 * padded into count+2 pages: a copy of the last image comes first and a copy of the first comes
 * last. Pager pages 1..count hold the real images, and pages 0 and count+1 are wrap-around copies.
 * A main-thread Handler reposts one Runnable to advance the page while auto-play is on and not
 * paused. The page listener updates the dots, reports real indices, and on idle jumps from a copy
 * to its real page without animation. The layout is inflated lazily, startPlay must be called to
 * begin rotation, detaching stops it, and onMeasure can force an aspect ratio from two weight
 * attributes.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.R
import coil.load

/**
 * Banner 广告图
 */
class Kanner : FrameLayout {

    /**
     * Pages handed to the adapter: count+2 views when there are several images, one view for a
     * single image.
     */
    private var imageViews: MutableList<ImageView>? = null
    /**
     * One dot per real image, filled only when there is more than one image, so dot i belongs to
     * pager page i+1.
     */
    private var iv_dots: MutableList<ImageView>? = null
    private var ll_dot: LinearLayout? = null
    private var vp: ViewPager? = null

    /**
     * Pager index the auto-play task last moved to, kept in 1..count+1 by the task and resynced
     * from the pager whenever scrolling goes idle.
     */
    private var currentItem: Int = 0
    /**
     * Milliseconds between ticks, set to 5000 in initData; it is used both for the first delay and
     * for every repeat.
     */
    private var delayTime: Int = 0
    /**
     * Cleared by stopPlay and while the user drags, and set again by startPlay and on settling or
     * idle; the task checks it but keeps reposting either way.
     */
    @Volatile private var isAutoPlay: Boolean = false
    /**
     * Toggled only by pause and resume; the task stays posted and just skips its advance while
     * this is true.
     */
    private var isPaused: Boolean = false
    private var listener: ClickItemListener? = null
    private var itemChangeListener: ItemChangeListener? = null
    /**
     * Number of real images from the last image setter, before the two wrap-around copies are
     * added.
     */
    private var count: Int = 0

    /**
     * Bound to the main looper so the task runs on the UI thread, where it may touch the
     * ViewPager.
     */
    private val myHandler = Handler(Looper.getMainLooper())

    /**
     * Aspect-ratio weights from XML; -1 means unset, and any unset value among these two and
     * referTo disables resizing in onMeasure.
     */
    private var widthWeight = -1
    private var heightWeight = -1
    /**
     * In onMeasure, 0 derives height from width and 1 derives width from height; other values keep
     * the measured size.
     */
    private var referTo = -1       //从设置的高度还是宽度来设置自身尺寸

    /**
     * Unselected and selected dot drawables fall back to the bundled mipmap dots when the
     * attributes are absent.
     */
    private var indicateUnselectRsId = -1
    private var indicateSelectedRsId = -1
    private var indicateMarginBottom = -1f
    /**
     * Applied to the dot row in initLayout; defaults to Gravity.RIGHT.
     */
    private var indicateGravity = -1

    /**
     * Read only by setImagesUrl, so it must be set before that call to take effect; setImagesRes
     * does not consult it.
     */
    private var isShowDots = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        initCustomAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initCustomAttrs(context, attrs)
        initData()
    }

    /**
     * attrs may be null, in which case every value takes its default; the TypedArray is recycled
     * once all reads are done.
     */
    private fun initCustomAttrs(context: Context, attrs: AttributeSet?) {
        //获得TypedArray数组
        val array = context.obtainStyledAttributes(attrs, R.styleable.Kanner)
        widthWeight = array.getInt(R.styleable.Kanner_img_width_weight, -1)
        heightWeight = array.getInt(R.styleable.Kanner_img_height_weight, -1)
        referTo = array.getInt(R.styleable.Kanner_img_refer_to, -1)

        indicateUnselectRsId = array.getResourceId(R.styleable.Kanner_indicate_unselect, -1)
        if (indicateUnselectRsId == -1) {
            indicateUnselectRsId = R.mipmap.common_pager_unfocus_dot
        }

        indicateSelectedRsId = array.getResourceId(R.styleable.Kanner_indicate_selected, -1)
        if (indicateSelectedRsId == -1) {
            indicateSelectedRsId = R.mipmap.common_pager_focus_dot
        }

        // Defaults to 0 px when the attribute is absent, which overrides the field's initial -1f.
        indicateMarginBottom = array.getDimension(R.styleable.Kanner_indicate_margin_bottom, 0f)
        indicateGravity = array.getInt(R.styleable.Kanner_indicate_gravity, Gravity.RIGHT)
        //资源回收
        array.recycle()
    }

    /**
     * Inflates only while vp is still null, so a layout already built by an earlier setImages call
     * is not inflated twice.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (context != null && vp == null) {
            initView()
        }
    }

    /**
     * Stops auto-play and clears the handler before detaching, so the task stops reposting and no
     * longer holds this view.
     */
    override fun onDetachedFromWindow() {
        removeCallbacksAndMessages()
        super.onDetachedFromWindow()
    }

    /**
     * kanner_layout must contain vp and ll_dot; the adapter reads imageViews live, so attaching it
     * before any images exist simply gives zero pages.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.kanner_layout, this, true)

        vp = findViewById(R.id.vp)
        ll_dot = findViewById(R.id.ll_dot)
        vp!!.adapter = KannerPagerAdapter()
    }

    /**
     * Runs only from the three-argument constructor, which the other two constructors reach
     * through delegation.
     */
    private fun initData() {
        imageViews = ArrayList()
        iv_dots = ArrayList()

        delayTime = 5000
    }

    /**
     * @param isShow
     * 设置是否显示小圆点
     */
    fun setShowDots(isShow: Boolean) {
        isShowDots = isShow
    }

    /**
     * @param imagesUrl
     * 设置要显示的网络图片
     */
    fun setImagesUrl(imagesUrl: Array<String>?) {
        // A null or empty array returns early and leaves the current pages untouched.
        if (imagesUrl == null) return
        if (imagesUrl.isEmpty()) {
            return
        }
        // After removeAllViews the lookup finds no dot row, so initView inflates a new pager and
        // dot row, and vp and ll_dot then point at the new views.
        removeAllViews()
        ll_dot = findViewById(R.id.ll_dot)
        if (ll_dot == null) {
            initView()
        }

        // Looked up again after inflating; if the layout has no ll_dot, the method stops before
        // building pages.
        ll_dot = findViewById<LinearLayout>(R.id.ll_dot)
        if (ll_dot == null) {
            return
        }

        if (isShowDots) {
            ll_dot!!.visibility = View.VISIBLE
        } else {
            ll_dot!!.visibility = View.GONE
        }


        // initLayout must clear the lists and the dot row before initImgFromNet refills them;
        // showTime then opens on page 1, the first real image.
        initLayout()
        initImgFromNet(imagesUrl)
        showTime()
    }

    /**
     * @param imagesRes
     * 设置要显示的本地图片
     */
    fun setImagesRes(imagesRes: IntArray?) {
        // Reuses the existing pager instead of re-inflating, so the adapter is notified explicitly
        // once the page list has been rebuilt.
        if (imagesRes == null) return
        if (imagesRes.isNotEmpty()) {
            if (vp == null) initView()
            initLayout()
            initImgFromRes(imagesRes)
            vp?.adapter?.notifyDataSetChanged()
            showTime()
        }
    }

    /**
     * 通过调用此方法来重置
     */
    private fun initLayout() {
        imageViews?.clear()
        iv_dots?.clear()
        ll_dot?.run {
            removeAllViews()
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.bottomMargin = indicateMarginBottom.toInt()
            this.layoutParams = layoutParams
            gravity = indicateGravity
        }
    }

    /**
     * The value is in pixels and truncated by toInt; it is stored so the next initLayout applies
     * it again.
     */
    fun setIndicateMarginBottom(indicateMarginBottom: Float) {
        this.indicateMarginBottom = indicateMarginBottom
        ll_dot?.run {
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.bottomMargin = indicateMarginBottom.toInt()
            this.layoutParams = layoutParams
        }
    }

    /**
     * Example with [A, B, C]: three dots, pages [C, A, B, C, A], and click positions 0, 0, 1, 2, 0
     * as assigned below.
     */
    private fun initImgFromRes(imagesRes: IntArray) {
        count = imagesRes.size
        if (count > 1) {
            (0 until count).forEach {
                val dot = ImageView(context)
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.leftMargin = 2
                layoutParams.rightMargin = 2
                dot.setImageResource(indicateUnselectRsId)
                ll_dot!!.addView(dot, layoutParams)
                iv_dots!!.add(dot)
            }
        }

        // The first dot starts selected because showTime opens the pager on page 1, the first real
        // image.
        if (iv_dots!!.size > 0) {
            iv_dots!![0].setImageResource(indicateSelectedRsId)
        }

        when {
            count > 1 -> // 如果图片大于一张，则下标改变
                (0 until count + 2).forEach {
                    val imageView = ImageView(context)
                    imageView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    when {
                        // 第一张位置显示最后一张图片
                        it == 0 -> {
                            imageView.setImageResource(imagesRes[count - 1])
                            imageView.setOnClickListener(Listener(imageView, 0))
                        } // 最后一张位置显示第一张图片
                        it == count + 1 -> {
                            imageView.setImageResource(imagesRes[0])
                            imageView.setOnClickListener(Listener(imageView, 0))
                        }
                        else -> {
                            //计算要显示图片的下标
                            val position = it - 1
                            imageView.setImageResource(imagesRes[position])
                            imageView.setOnClickListener(Listener(imageView, position))
                        }
                    }
                    imageViews!!.add(imageView)
                }
            // A single image gets one unpadded page and no dots.
            count == 1 -> {
                val imageView = ImageView(context)
                imageView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView.setImageResource(imagesRes[0])
                imageView.setOnClickListener(Listener(imageView, 0))
                imageViews!!.add(imageView)
            }
        }
    }

    /**
     * Same padding and dot logic as initImgFromRes, but each page loads its URL asynchronously
     * through Coil and shows placeholder_banner until the image arrives.
     */
    private fun initImgFromNet(imagesUrl: Array<String>) {
        count = imagesUrl.size
        if (count > 1) {
            (0 until count).forEach {
                val dot = ImageView(context)
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.leftMargin = 2
                layoutParams.rightMargin = 2

                dot.setImageResource(indicateUnselectRsId)
                ll_dot!!.addView(dot, layoutParams)
                iv_dots!!.add(dot)
            }
        }
        if (iv_dots!!.size > 0) {
            iv_dots!![0].setImageResource(indicateSelectedRsId)
        }

        when {
            count > 1 -> // 如果图片大于一张，则下标改变
                (0 until count + 2).forEach {
                    val imageView = ImageView(context)
                    imageView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    when {
                        // 第一张位置显示最后一张图片
                        it == 0 -> {
                            imageView.load(imagesUrl[count - 1]) {
                                placeholder(R.mipmap.placeholder_banner)
                            }
                            imageView.setOnClickListener(Listener(imageView, 0))
                        } // 最后一张位置显示第一张图片
                        it == count + 1 -> {
                            imageView.load(imagesUrl[0]) {
                                placeholder(R.mipmap.placeholder_banner)
                            }
                            imageView.setOnClickListener(Listener(imageView, 0))
                        }
                        else -> {
                            //计算要显示图片的下标
                            val position = it - 1
                            imageView.load(imagesUrl[position]) {
                                placeholder(R.mipmap.placeholder_banner)
                            }
                            imageView.setOnClickListener(Listener(imageView, position))
                        }
                    }
                    imageViews!!.add(imageView)
                }
            count == 1 -> {
                val imageView = ImageView(context)
                imageView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView.load(imagesUrl[0]) {
                    placeholder(R.mipmap.placeholder_banner)
                }
                imageView.setOnClickListener(Listener(imageView, 0))
                imageViews!!.add(imageView)
            }
        }
        // vp is non-null here because setImagesUrl inflates before calling this method; an
        // existing adapter is notified, and otherwise a new one is attached.
        if (vp!!.adapter != null) {
            vp!!.adapter!!.notifyDataSetChanged()
        } else {
            vp!!.adapter = KannerPagerAdapter()
        }
    }

    /**
     * Example with referTo 1, height 600 and weights 16:9: 600 / 9 * 16 = 66 * 16 = 1056. super
     * runs again with EXACTLY specs so the children are measured at the adjusted size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = measuredWidth
        var height = measuredHeight

        if (widthWeight != -1 && heightWeight != -1 && referTo != -1) {
            if (referTo == 0) {
                //调整高度
                // Height follows from width and the weight ratio. The integer division runs before
                // the multiply, so e.g. width 1080 with weights 16:9 gives 1080 / 16 * 9 = 67 * 9
                // = 603, not 607.
                height = width / widthWeight * heightWeight
            } else if (referTo == 1) {
                //调整宽度
                width = height / heightWeight * widthWeight
            }
            super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
        }

        setMeasuredDimension(width, height)
    }

    /**
     * 显示第一张并监听翻页
     */
    private fun showTime() {
        vp!!.isFocusable = true
        vp!!.currentItem = 1
        currentItem = 1
        vp!!.addOnPageChangeListener(MyOnPageChangeListener())
    }

    /**
     * 停止轮播
     */
    fun stopPlay() {
        // Removes only the pending post; a later startPlay posts the task again.
        isAutoPlay = false
        myHandler.removeCallbacks(task)
    }

    /**
     * 开始轮播
     */
    fun startPlay() {
        // Removing any pending task first keeps repeated calls from posting the task twice, which
        // would double the advance rate.
        myHandler.removeCallbacks(task)
        isAutoPlay = true
        // The first advance happens one full delayTime after start, not immediately.
        myHandler.postDelayed(task, delayTime.toLong())
    }

    /**
     * 暂停轮播
     */
    fun pause() {
        // The task keeps its cycle, so after resume the next advance waits for the next scheduled
        // tick.
        isPaused = true
    }

    /**
     * 恢复轮播
     */
    fun resume() {
        isPaused = false
    }

    /**
     * 设置空页面
     */
    fun setEmptyView() {
        // Replaces the pager and dots with a single placeholder image; a later setImagesUrl call
        // inflates the layout again because its lookup finds no dot row.
        removeAllViews()
        val imageView = ImageView(context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.setImageResource(R.drawable.bg_placeholder)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView)
    }

    /**
     * Captures the page's ImageView and its real index; onClick forwards the captured view rather
     * than v, and does nothing when no listener is set.
     */
    private inner class Listener internal constructor(
        private val view: ImageView, private val position: Int
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            if (listener != null) {
                listener!!.onClick(view, position)
            }
        }
    }


    /**
     * Example with count 3: currentItem goes 1→2→3→4 with animation, and 4 % 4 + 1 = 1 jumps back
     * without animation if idle has not already reset it. Any exception while moving the pager is
     * swallowed, and the task still reposts.
     */
    private val task = object : Runnable {
        override fun run() {
            if (isAutoPlay && !isPaused) {
                try {
                    currentItem = currentItem % (count + 1) + 1

                    if (currentItem == 1) {
                        vp!!.setCurrentItem(currentItem, false)
                    } else {
                        vp!!.currentItem = currentItem
                    }
                } catch (e: Exception) {
                }

            }
            // Reposts unconditionally, so the loop ends only through removeCallbacks in stopPlay
            // or removeCallbacksAndMessages.
            myHandler.postDelayed(this, delayTime.toLong())
        }
    }

    /**
     * 切换监听
     * @param listener
     */
    fun setOnItemChangeListener(listener: ItemChangeListener?) {
        this.itemChangeListener = listener
    }

    /**
     * 点击ImageView监听
     * @param listener
     */
    fun setOnItemClickListener(listener: ClickItemListener?) {
        this.listener = listener
    }

    interface ItemChangeListener {
        fun onChange(item: Int)
    }

    interface ClickItemListener {
        fun onClick(view: View, position: Int)
    }

    /**
     * 停止轮播并清空handler
     */
    fun removeCallbacksAndMessages() {
        stopPlay()
        myHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Pages are prebuilt views in imageViews; instantiateItem adds the view and returns it as its
     * own key, which isViewFromObject matches by identity.
     */
    inner class KannerPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return imageViews!!.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(imageViews!![position])
            return imageViews!![position]
        }

        // Every page is rebuilt after the image list changes.
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        /**
         * Dot i lights for page i+1, so pages 0 and count+1 light no dot. With count 3, page 0
         * reports 0, page 2 reports 1, and page 4 reports 0.
         */
        override fun onPageSelected(position: Int) {
            for (i in iv_dots!!.indices) {
                if (i == position - 1) {
                    iv_dots!![i].setImageResource(indicateSelectedRsId)
                } else {
                    iv_dots!![i].setImageResource(indicateUnselectRsId)
                }
            }
            if (position == 0) {
                if (itemChangeListener != null) {
                    itemChangeListener!!.onChange(position)
                }
            } else {
                if (position < imageViews!!.size - 1) {
                    if (itemChangeListener != null) {
                        itemChangeListener!!.onChange(position - 1)
                    }
                } else {
                    if (itemChangeListener != null) {
                        itemChangeListener!!.onChange(0)
                    }
                }
            }
        }

        /**
         * Dragging clears isAutoPlay so ticks are skipped while the user touches the pager. On
         * idle, a copy page becomes its real page, e.g. with count 3, page 0 → 3 and page 4 → 1,
         * and currentItem is resynced.
         */
        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager.SCROLL_STATE_DRAGGING -> isAutoPlay = false
                ViewPager.SCROLL_STATE_SETTLING -> isAutoPlay = true
                ViewPager.SCROLL_STATE_IDLE -> {
                    // 当前为第一张，此时从左向右滑，则切换到最后一张
                    if (vp!!.currentItem == 0) {
                        vp!!.setCurrentItem(count, false)
                    } else if (vp!!.currentItem == count + 1) {
                        // 当前为最后一张，此时从右向左滑，则切换到第一张
                        vp!!.setCurrentItem(1, false)
                    }
                    currentItem = vp!!.currentItem
                    isAutoPlay = true
                }
            }
        }
    }
}

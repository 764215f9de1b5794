/*
 * A FrameLayout that shows one of four faces (content, loading, empty or error) and sends every
 * reload through one callback. The private status field records the face: each show method sets
 * it, makes its face visible and hides the others, and showLoading saves the earlier face in
 * statusBeforeLoading so a cancel can restore it. Loads go through scheduleLoad, which keeps at
 * most one posted Runnable in pendingLoad. reLoadData skips a call while one is waiting, and
 * detaching removes it. Status views are added above the content by addStatusView. Changing a
 * layout id drops the built view so the next show rebuilds it.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 多状态布局：内容 / 加载中 / 空 / 错误
 *
 * The content comes from [contentViewLayoutId], inflated on the first [showContent], or, when no
 * id is set, from the children declared in XML. Either way it stays hidden until the first
 * [showContent], which then runs [initView] once. The loading, empty and error views are built on
 * first use: from their layout ids when set, otherwise default views made in code.
 *
 * [loadData] is what every (re)load runs; a tap on the error view reloads.
 *
 * Several settings can be written either as a property (`loadData = { }`) or as a setter call
 * (`setLoadData { }`); the JVM names of the property setters are moved aside so both compile.
 */
class MultipleStatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * STATUS_NONE means nothing has been shown yet, or a cancelled loading had nothing to go
         * back to.
         */
        private const val STATUS_NONE = 0
        private const val STATUS_CONTENT = 1
        private const val STATUS_LOADING = 2
        private const val STATUS_EMPTY = 3
        private const val STATUS_ERROR = 4

        private const val DEFAULT_ERROR_TEXT = "加载失败，点击重试"
        private const val DEFAULT_EMPTY_TEXT = "暂无数据"
        private val HINT_TEXT_COLOR = Color.parseColor("#999999")

        /**
         * Both 0 and View.NO_ID (-1) mean that no layout id has been set.
         */
        private fun isLayoutId(layoutId: Int) = layoutId != 0 && layoutId != View.NO_ID
    }

    /**
     * 内容布局 id. Changing it drops a content view inflated from the old id, so the next
     * [showContent] inflates the new one and runs [initView] again.
     */
    @set:JvmName("contentViewLayoutId")
    var contentViewLayoutId: Int = View.NO_ID
        set(value) {
            // Setting the same id again keeps the built view and its initialised state.
            if (field == value) return
            field = value
            // Only a view inflated from an id is dropped; XML children stay. Clearing
            // contentViewShowed makes the next showContent count as the first, so initView runs on
            // the new view. Until then, showEmpty and showError no longer fall back to the
            // content.
            inflatedContentView?.let {
                removeView(it)
                inflatedContentView = null
                contentViewShowed = false
            }
        }

    /**
     * 空布局 id; replaces the default empty view, or one built from an earlier id.
     */
    @set:JvmName("emptyViewLayoutId")
    var emptyViewLayoutId: Int = View.NO_ID
        set(value) {
            if (field == value) return
            field = value
            // If the empty view is on screen, dropEmptyView rebuilds it from the new id at once.
            dropEmptyView()
        }

    /**
     * 错误布局 id; replaces the default error view, or one built from an earlier id.
     */
    var errorViewLayoutId: Int = View.NO_ID
        set(value) {
            if (field == value) return
            field = value
            // Likewise, an error view on screen is rebuilt at once from the new id, or as the
            // default one when the id is cleared.
            dropErrorView()
        }

    /**
     * 加载数据; run by [reLoadData], by [showLoading] and by a tap on the error view. The page
     * reports the outcome with [showContent], [showEmpty] or [showError].
     */
    @set:JvmName("loadData")
    var loadData: (() -> Unit)? = null

    /**
     * 初始化内容布局; run once, right after the content is first shown.
     */
    @set:JvmName("initView")
    var initView: (() -> Unit)? = null

    /**
     * Whether the content has been shown at least once.
     */
    @get:JvmName("contentViewShowed")
    var contentViewShowed: Boolean = false
        /**
         * Only showContent sets it, and only a change of contentViewLayoutId that drops an
         * inflated view clears it.
         */
        private set

    /**
     * The face on screen now; read by the show methods, by the layout-id setters and by
     * cancelLoading.
     */
    private var status = STATUS_NONE

    /** The status before the current loading, restored when a cancelable loading is tapped. */
    private var statusBeforeLoading = STATUS_NONE

    /**
     * Null until the first showContent with a layout id set, and again after that id changes.
     */
    private var inflatedContentView: View? = null

    /** Children declared in XML, used as the content when no content layout id is set. */
    private val xmlContentViews = mutableListOf<View>()

    private var loadingView: View? = null
    private var loadingTransparent = false
    private var emptyView: View? = null
    private var errorView: View? = null
    /**
     * Kept so that an empty view built later, for example from a new id, is set up the same way.
     */
    private var initEmptyView: ((View) -> Unit)? = null

    /** The load waiting for its delay; null once it has run or been dropped. */
    private var pendingLoad: Runnable? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The XML children are the content; like an inflated content view, they stay hidden
        // until the first showContent.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Captured once after inflation, so status views added later by addStatusView never
            // join the content list.
            xmlContentViews.add(child)
            child.visibility = View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        // A load still waiting is dropped with the view; the page asks again when it comes back.
        cancelPendingLoad()
        super.onDetachedFromWindow()
    }

    fun setContentViewLayoutId(layoutId: Int) {
        contentViewLayoutId = layoutId
    }

    fun setEmptyViewLayoutId(layoutId: Int) {
        emptyViewLayoutId = layoutId
    }

    fun setLoadData(loadData: () -> Unit) {
        this.loadData = loadData
    }

    fun setInitView(initView: () -> Unit) {
        this.initView = initView
    }

    /**
     * Runs [init] on the empty view when it is built (right away if it already exists), e.g. to
     * set its text.
     */
    fun setInitEmptyView(init: (View) -> Unit) {
        initEmptyView = init
        emptyView?.let { init(it) }
    }

    fun getContentViewShowed(): Boolean = contentViewShowed

    fun isShowContent(): Boolean = status == STATUS_CONTENT

    /**
     * 使用默认加载布局: a centered progress bar.
     *
     * @param transparent false gives the loading view a white background, hiding what lies
     *                    under it; true lets the views below show through (with showMask)
     */
    fun useDefaultLoadingView(context: Context, transparent: Boolean = false) {
        // The replacement is made visible only if loading is on screen, so swapping views mid-load
        // keeps the loading face up.
        val showing = status == STATUS_LOADING
        // The old loading view leaves the layout, so only one loading view exists.
        loadingView?.let { removeView(it) }
        loadingTransparent = transparent
        loadingView = createDefaultLoadingView(context, transparent)
        if (showing) {
            loadingView?.visibility = View.VISIBLE
        }
    }

    /**
     * 使用默认错误布局: a "加载失败，点击重试" hint. A later [errorViewLayoutId] replaces it.
     */
    fun useDefaultErrorView(context: Context) {
        // Clearing the id drops an error view inflated from it.
        errorViewLayoutId = View.NO_ID
        // An existing error view is kept, including a default one from an earlier call, so
        // repeated calls add no second view.
        if (errorView == null) {
            errorView = createDefaultErrorView(context).also { addStatusView(it) }
        }
    }

    /**
     * 显示内容. The first call builds the content and then runs [initView].
     */
    fun showContent() {
        // Read before contentViewShowed is set below, so initView runs only on the first call.
        val firstTime = !contentViewShowed
        val content = ensureContentViews()
        status = STATUS_CONTENT
        contentViewShowed = true
        content.forEach { it.visibility = View.VISIBLE }
        // hide skips status views that have not been built yet.
        hide(loadingView, emptyView, errorView)
        if (firstTime) {
            // initView runs after the content is visible and the status is recorded, so it can
            // find the inflated views and isShowContent() is already true.
            initView?.invoke()
        }
    }

    /**
     * 显示空布局.
     *
     * @param force without it, a page whose content has been shown keeps its content
     */
    fun showEmpty(force: Boolean = false) {
        // Once content has been shown, an empty result keeps it: a reload returning nothing after
        // a list was shown leaves the list on screen.
        if (!force && contentViewShowed) {
            showContent()
            return
        }
        // Built on first use; buildEmptyView also adds it to the layout and runs initEmptyView.
        val view = emptyView ?: buildEmptyView().also { emptyView = it }
        status = STATUS_EMPTY
        hideContent()
        hide(loadingView, errorView)
        view.visibility = View.VISIBLE
    }

    /**
     * 显示错误布局; a tap on it reloads.
     *
     * @param force without it, a page whose content has been shown keeps its content
     */
    fun showError(force: Boolean = false) {
        if (!force && contentViewShowed) {
            showContent()
            return
        }
        // A view from errorViewLayoutId gets the same reload tap in buildErrorView as the default
        // one.
        val view = errorView ?: buildErrorView().also { errorView = it }
        status = STATUS_ERROR
        hideContent()
        hide(loadingView, emptyView)
        view.visibility = View.VISIBLE
    }

    /**
     * 显示加载布局.
     *
     * @param loadContent whether to run [loadData] after [delay]
     * @param delay       milliseconds before [loadData] runs
     * @param showMask    keep the views shown now under the loading view, which takes the taps
     *                    meant for them; otherwise they are hidden
     * @param cancelable  a tap on the loading view drops the waiting load and goes back to what
     *                    was shown before
     */
    fun showLoading(
        loadContent: Boolean = true,
        delay: Long = 0L,
        showMask: Boolean = false,
        cancelable: Boolean = false
    ) {
        // From here on a loading view always exists; a default one built here has a white
        // background unless useDefaultLoadingView set transparency earlier.
        val view = loadingView ?: createDefaultLoadingView(context, loadingTransparent).also { loadingView = it }
        // Only the first of back-to-back calls saves the earlier status; otherwise a second
        // showLoading would save STATUS_LOADING and a cancel could not go back.
        if (status != STATUS_LOADING) statusBeforeLoading = status
        status = STATUS_LOADING
        if (!showMask) {
            hideContent()
            hide(emptyView, errorView)
        }
        if (cancelable) {
            view.setOnClickListener { cancelLoading() }
        } else {
            view.setOnClickListener(null)
        }
        // Clickable either way, so taps never reach the views under it.
        view.isClickable = true
        view.visibility = View.VISIBLE
        // bringToFront makes it the last child, drawn above the content and any status view added
        // after it.
        view.bringToFront()
        if (loadContent) {
            // scheduleLoad replaces any load still waiting, so a second showLoading restarts the
            // delay.
            scheduleLoad(delay)
        }
    }

    /**
     * 重新加载数据: shows the loading view unless told not to, then runs [loadData] after
     * [delayToLoadData] ms.
     *
     * @param showLoading     whether the loading view is shown while loading
     * @param reloadData      load again even when an earlier load is still waiting for its delay;
     *                        without it such a call leaves the waiting load as it is
     * @param delayToLoadData milliseconds before [loadData] runs
     * @param isHideLoading   the same choice as [showLoading], said the other way round
     * @param getData         the same as [reloadData]
     * @param loadContent     the same as [reloadData]
     */
    fun reLoadData(
        showLoading: Boolean = true,
        reloadData: Boolean = false,
        delayToLoadData: Long = 0L,
        isHideLoading: Boolean = false,
        getData: Boolean = false,
        loadContent: Boolean = false
    ) {
        // Any of the three flags forces the load. For example, reLoadData() while a load is
        // waiting returns at once, but reLoadData(reloadData = true) restarts that load.
        val force = reloadData || getData || loadContent
        if (!force && pendingLoad != null) return
        if (showLoading && !isHideLoading) {
            // loadContent = false because the load is scheduled just below, with this call's own
            // delay.
            showLoading(loadContent = false)
        }
        scheduleLoad(delayToLoadData)
    }

    private fun scheduleLoad(delay: Long) {
        // Cancelling first keeps at most one load posted.
        cancelPendingLoad()
        val load = Runnable {
            // Cleared before loadData runs, so a reLoadData made from inside loadData is not taken
            // as a waiting load.
            pendingLoad = null
            loadData?.invoke()
        }
        pendingLoad = load
        // Posted even without a delay, so a load asked for while the view is being built runs
        // once it is attached.
        postDelayed(load, if (delay > 0) delay else 0L)
    }

    private fun cancelPendingLoad() {
        // removeCallbacks removes only this exact Runnable, which is why it is kept in
        // pendingLoad.
        pendingLoad?.let { removeCallbacks(it) }
        pendingLoad = null
    }

    private fun cancelLoading() {
        cancelPendingLoad()
        // Goes back to the face shown before this loading. Empty and error are forced, so they
        // return even if content was shown once.
        when (statusBeforeLoading) {
            STATUS_CONTENT -> showContent()
            STATUS_EMPTY -> showEmpty(true)
            STATUS_ERROR -> showError(true)
            else -> {
                // Nothing was shown before, so only the loading view is hidden and the layout is
                // left blank.
                status = STATUS_NONE
                hide(loadingView)
            }
        }
    }

    /**
     * The content views, inflating the content layout the first time.
     */
    private fun ensureContentViews(): List<View> {
        // A view already inflated is reused, so the id is inflated only once until it changes.
        inflatedContentView?.let { return listOf(it) }
        if (isLayoutId(contentViewLayoutId)) {
            // Not attached on inflate, so it can be added at a chosen index while keeping its
            // layout params from this parent.
            val view = LayoutInflater.from(context).inflate(contentViewLayoutId, this, false)
            // Kept under the status views.
            addView(view, 0)
            inflatedContentView = view
            return listOf(view)
        }
        // With no id, the XML children are the content; if there are none, nothing is shown.
        return xmlContentViews
    }

    private fun dropEmptyView() {
        emptyView?.let { removeView(it) }
        emptyView = null
        // Forced so the rebuilt view shows even when content has been shown before.
        if (status == STATUS_EMPTY) showEmpty(true)
    }

    private fun dropErrorView() {
        errorView?.let { removeView(it) }
        errorView = null
        if (status == STATUS_ERROR) showError(true)
    }

    private fun hideContent() {
        // Both content sources are hidden, whichever one showContent used.
        inflatedContentView?.visibility = View.GONE
        xmlContentViews.forEach { it.visibility = View.GONE }
    }

    private fun hide(vararg views: View?) {
        views.forEach { it?.visibility = View.GONE }
    }

    private fun addStatusView(view: View) {
        // Added hidden, so building a view never shows it; the show methods make it visible.
        view.visibility = View.GONE
        // Appended last, so status views sit above the content at index 0 and above the XML
        // children.
        addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    private fun buildEmptyView(): View {
        val view = if (isLayoutId(emptyViewLayoutId)) {
            LayoutInflater.from(context).inflate(emptyViewLayoutId, this, false)
        } else {
            createHintView(context, DEFAULT_EMPTY_TEXT)
        }
        addStatusView(view)
        // Runs after addView, so the callback gets a view that is already in the layout.
        initEmptyView?.invoke(view)
        return view
    }

    private fun buildErrorView(): View {
        val view = if (isLayoutId(errorViewLayoutId)) {
            LayoutInflater.from(context).inflate(errorViewLayoutId, this, false).apply {
                // reloadData = true, so the tap reloads even while a load is waiting.
                setOnClickListener { reLoadData(reloadData = true) }
            }
        } else {
            createDefaultErrorView(context)
        }
        addStatusView(view)
        return view
    }

    private fun createDefaultErrorView(context: Context): View {
        return createHintView(context, DEFAULT_ERROR_TEXT).apply {
            setOnClickListener { reLoadData(reloadData = true) }
        }
    }

    private fun createHintView(context: Context, hint: String): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply {
                text = hint
                setTextColor(HINT_TEXT_COLOR)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    private fun createDefaultLoadingView(context: Context, transparent: Boolean): View {
        val view = FrameLayout(context).apply {
            if (!transparent) setBackgroundColor(Color.WHITE)
            addView(
                ProgressBar(context),
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            )
        }
        // Every loading view built here is already in the layout and hidden when returned.
        addStatusView(view)
        return view
    }
}

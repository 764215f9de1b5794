package cn.welverex.lzm.common.ui

import cn.welverex.lzm.common.widget.MultipleStatusLayout

/**
 * 多状态Activity: the screen's layout [getLayoutRes] sits inside a [MultipleStatusLayout] that shows
 * loading, empty, error or content, as [cn.welverex.lzm.common.ui.fragment.LateInitFragment] does
 * for fragments.
 *
 * Loading starts on resume: until the content has been shown once, every resume reloads through
 * the status layout, which runs [loadData]; the page reports the outcome with
 * rootView.showContent / showEmpty / showError. [initView] runs once, when the content is first
 * shown, so views of the layout are only there from then on.
 */
abstract class MultipleStatusBaseAty : BaseActivity() {

    /**
     * Assigned in setup, so it is there from onCreate on. Read as `rootView` or `getRootView()`;
     * the JVM name of the property getter is moved aside so both compile.
     */
    @get:JvmName("rootView")
    lateinit var rootView: MultipleStatusLayout
        private set

    fun getRootView(): MultipleStatusLayout = rootView

    override fun setup() {
        rootView = MultipleStatusLayout(this).apply {
            setContentViewLayoutId(this@MultipleStatusBaseAty.getLayoutRes())
            loadData = { this@MultipleStatusBaseAty.loadData() }
            initView = { this@MultipleStatusBaseAty.initView() }
            useDefaultLoadingView(this@MultipleStatusBaseAty)
            useDefaultErrorView(this@MultipleStatusBaseAty)
            // Runs last, after the default loading and error views are installed, so subclasses
            // can replace them.
            customStatusLayout(this)
        }
        setContentView(rootView)
    }

    override fun onResume() {
        super.onResume()
        if (!rootView.contentViewShowed) {
            rootView.reLoadData()
        }
    }

    /**
     * 内容布局
     */
    abstract fun getLayoutRes(): Int

    /**
     * 初始化控件事件
     */
    abstract fun initView()

    /**
     * 加载数据
     */
    abstract fun loadData()

    open fun customStatusLayout(rootView: MultipleStatusLayout) {
    }
}

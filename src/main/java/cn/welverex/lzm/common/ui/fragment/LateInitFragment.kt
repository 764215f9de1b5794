/*
 * Wraps a subclass's layout in a MultipleStatusLayout built in onCreateView, handing it the
 * subclass's loadData and initView as callbacks along with default loading and error views.
 * onResume reloads data until the content view has been shown, and only then calls resume; the
 * show and refresh methods forward to the same layout.
 */
package cn.welverex.lzm.common.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.welverex.lzm.common.widget.MultipleStatusLayout

/**
 * 懒加载Fragment
 *
 */
abstract class LateInitFragment : BaseFragment() {

    @get:JvmName("rootView")
    lateinit var rootView: MultipleStatusLayout

    fun getRootView(): MultipleStatusLayout = rootView

    override fun setup() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // rootView is only assigned here, so the show methods, onResume and refreshData must not
        // run before onCreateView.
        rootView = MultipleStatusLayout(requireContext()).apply {
            setContentViewLayoutId(this@LateInitFragment.getLayoutId())
            loadData = { this@LateInitFragment.loadData() }
            initView = { this@LateInitFragment.initView() }
            useDefaultLoadingView(requireContext())
            useDefaultErrorView(requireContext())
            // Runs after the default views are installed, so an override can replace them.
            customStatusLayout(this)
        }
        return rootView
    }

    fun showContent(){
        rootView.showContent()
    }

    fun isShowContent():Boolean = rootView.isShowContent()

    fun showError(force: Boolean = false){
        rootView.showError(force)
    }

    fun showEmpty(force: Boolean = false){
        rootView.showEmpty(force)
    }

    /**
     * 初始化控件事件
     *
     */
    abstract fun initView()

    /**
     * 加载数据
     *
     */
    abstract fun loadData()

    override fun onResume() {
        super.onResume()
        // Until content has appeared, every resume retries the load instead of calling resume.
        if(!rootView.contentViewShowed){
            rootView.reLoadData()
        }else{
            resume()
        }
    }

    /**
     * 页面恢复，用于处理项目本身需要处理的逻辑，跟状态布局无关，因为状态布局默认会重试
     */
    open fun resume(){

    }

    abstract fun getLayoutId(): Int

    open fun customStatusLayout(rootView: MultipleStatusLayout){

    }

    open fun refreshData(delayToLoadData: Long = 200){
        rootView.reLoadData(false,true,delayToLoadData)
    }
}

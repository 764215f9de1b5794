/*
 * Provides a generic search screen. Subclasses supply an adapter and a ListDataLoad, and this
 * class wires together the input view, the result list and statusLayout. Typing shows a "search
 * for keyword" row, and tapping that row or firing the input's search callback runs search. search
 * hides statusLayout for a blank keyword and otherwise asks it to reload. loadData is handed to
 * initSearchView and fetches pages of 10 through listDataLoad. It keeps the page number and the
 * running job on statusLayout.
 */
package cn.welverex.sbp.ui.search

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.utils.ListDataLoad
import cn.welverex.sbp.utils.clearEditTextFocus
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.initSearchView
import cn.welverex.sbp.utils.getJob
import cn.welverex.sbp.utils.setJob
import cn.welverex.sbp.utils.getPageNum
import cn.welverex.sbp.utils.setPageNum
import cn.welverex.sbp.utils.getRecyclerView
import cn.welverex.sbp.utils.sbpInit
import cn.welverex.sbp.utils.getSmartLayout

import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.sbp_activity_search.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BaseSearchAty<T> : BaseActivity() {

    /**
     * Caches the subclass adapter once, so the instance bound to rvData is the same one later
     * refreshed or appended to.
     */
    private val myBaseAdapter: MyBaseAdapter<T> by lazy { adapter }

    internal abstract val adapter: MyBaseAdapter<T>

    internal abstract val listDataLoad: ListDataLoad<T>

    /** 搜索关键字 */
    val keyWord: String
        get() = viewInput.inputText

    /**
     * Subclasses may override this; a null or blank value falls back to the default hint in setup.
     */
    open val searchHint: String?
        get() = null

    override fun setup() {

        // 状态栏透明和间距处理
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        setContentView(R.layout.sbp_activity_search)

        llSearch.addStatusBarTopPadding()

        statusLayout.initSearchView(this, initResultView = { initResultView() }, loadSearchData = { loadData() })

        tvCancel.setOnClickListener { onBackPressed() }

        // 单独的 搜索 按钮点击
        llInput.setOnClickListener { search() }
        viewInput.etInput.setOnClickListener { showInput(true) }
        viewInput.etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-blank text shows the search row, and clearing the text hides it.
                showInput(!s.isNullOrBlank())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        val hint = this.searchHint
        viewInput.setHint(if (hint != null && hint.isNotBlank()) hint else "输入工单编号/发起人姓名搜索")
        viewInput.search = { search() }
    }

    override fun onResume() {
        super.onResume()
        // With needCheck false, returning to the screen with an empty box just hides the results,
        // without a toast.
        search(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        statusLayout.destroy()
    }

    /**
     * 初始化搜索结果列表
     */
    private fun initResultView() {
        rvData.layoutManager = LinearLayoutManager(this)
        rvData.addItemDecoration(SpacesItemDecoration(this, 10, R.color.translucent))
        rvData.adapter = myBaseAdapter
        // Pull-to-refresh is disabled here, so the smart layout only triggers load-more, which
        // calls loadData with isRefresh false.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.sbpInit(this) { loadData(false) }
    }

    /**
     * 搜索
     */
    private fun search(needCheck: Boolean = true) {
        // A blank keyword never reaches the loader.
        if (keyWord.isBlank()) {
            statusLayout.visibility = View.GONE
            if (needCheck) {
                toast("请输入具体搜索内容")
            }
            return
        }
        statusLayout.visibility = View.VISIBLE
        statusLayout.reLoadData(true, true)
        showInput(false)
        closeInput()
    }

    private fun loadData(isRefresh: Boolean = true) {
        // Cancels the previous load, so a slow older response cannot overwrite newer results or
        // page state.
        statusLayout.getJob()?.cancel()
        // Runs in GlobalScope on Main.immediate, so views and adapter are touched directly; its
        // only cancel handle is the job stored on statusLayout.
        statusLayout.setJob(GlobalScope.launch(Dispatchers.Main.immediate) {
            if (isRefresh) {
                // A refresh restarts at page 1 and scrolls to the top before fetching.
                statusLayout.setPageNum(1)
                statusLayout.getRecyclerView()?.scrollToPosition(0)
            }

            // Requests the stored page number with a fixed page size of 10.
            val (isSuccess, response) = listDataLoad.load(statusLayout.getPageNum(), 10)

            val pageEntity = response?.data

            if (!isSuccess || pageEntity == null) {
                // 关闭刷新控件
                if (isRefresh) {
                    statusLayout.getSmartLayout()?.finishRefresh()
                } else {
                    statusLayout.getSmartLayout()?.finishLoadMore()
                }

                // 显示错误数据
                if (myBaseAdapter.dataSize <= 0) {
                    statusLayout.showError(true)
                } else {
                    statusLayout.showContent()
                }

                return@launch
            }


            // 处理正常显示数据
            val dataList = pageEntity.list ?: emptyList()

            // 关闭刷新控件
            if (isRefresh) {
                statusLayout.getSmartLayout()?.finishRefresh()
            } else {
                statusLayout.getSmartLayout()?.finishLoadMore()
            }

            // 处理空数据
            if (isRefresh && dataList.isEmpty()) {
                // Clears stale rows from an earlier search only when the content view is currently
                // displayed.
                if (statusLayout.contentViewShowed) {
                    myBaseAdapter.refreshData(dataList)
                }
                statusLayout.showEmpty(true)
            } else {
                //显示视图
                statusLayout.showContent()

                //刷新状态
                val noMoreData = if (statusLayout.getPageNum() < pageEntity.pages) {
                    statusLayout.setPageNum(pageEntity.pageNum + 1)
                    false
                } else {
                    true
                }
                statusLayout.getSmartLayout()?.setNoMoreData(noMoreData)

                //处理数据
                if (isRefresh) {
                    myBaseAdapter.refreshData(dataList)
                } else {
                    myBaseAdapter.addData(dataList)
                }

                //判断是否为空
                if (myBaseAdapter.dataSize <= 0) {
                    statusLayout.showEmpty(true)
                } else {
                    //显示视图
                    statusLayout.showContent()
                }
            }

        })
    }

    private fun showInput(show: Boolean) {
        // The keyword is re-read from the input, so a blank text hides the row even when show is
        // true.
        if (show && !keyWord.isBlank()) {
            llInput.visibility = View.VISIBLE
            tvInput.text = "搜索\"$keyWord\""
        } else {
            llInput.visibility = View.GONE
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Clears the edit text focus on each touch down before normal dispatch.
            clearEditTextFocus(ev, currentFocus)
        }
        return super.dispatchTouchEvent(ev)
    }

}

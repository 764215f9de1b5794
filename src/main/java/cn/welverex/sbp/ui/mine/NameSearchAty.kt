/*
 * Searches contacts by a typed name and lists the matches. setup styles the status bar, wires the
 * cancel button and the search action to loadData, and gives initView and loadData to the status
 * layout. loadData rejects a blank keyword. Otherwise it observes SearchVm.contactsTile, switching
 * the status layout between empty, content and error. Matches go to the adapter together with the
 * response's avatar. A touch-down anywhere first runs clearEditTextFocus against the focused view.
 */
package cn.welverex.sbp.ui.mine

import android.content.Context
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.NameSearchAdapter
import cn.welverex.sbp.service.vm.SearchVm
import cn.welverex.sbp.utils.clearEditTextFocus
import cn.welverex.sbp.utils.initSearchView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.sbp_activity_name_search.*
import kotlinx.android.synthetic.main.sbp_layout_recycler_view.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/sbp/NameSearchAty")
class NameSearchAty : BaseActivity() {

    /**
     * ViewModelProviders.of(this) ties the view model to this activity, so it is kept across
     * configuration changes.
     */
    private val searchMv by lazy { ViewModelProviders.of(this).get(SearchVm::class.java) }
    private val adapter by lazy { NameSearchAdapter(this) }

    /**
     * This is a getter, so every read picks up whatever is currently in the input view.
     */
    private val keyWord get() = viewInput.inputText

    override fun setup() {
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.translucent))
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        setContentView(R.layout.sbp_activity_name_search)
        llTitle.addStatusBarTopPadding()

        tvCancel.setOnClickListener { onBackPressed() }
        viewInput.search = { loadData() }
        statusLayout.initSearchView(this, R.layout.sbp_layout_recycler_view, { initView() }) { loadData() }
    }

    private fun initView() {
        rvData.layoutManager = LinearLayoutManager(this)
        rvData.adapter = adapter
    }

    private fun loadData() {
        // A blank keyword shows a prompt toast and sends no request.
        if (keyWord.isBlank()) {
            toast("请输入搜索的姓名")
            return
        }
        // The returned LiveData is observed with this activity as lifecycle owner, so no updates
        // are delivered after it is destroyed.
        searchMv.contactsTile(name = keyWord).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // isNullOrEmpty covers both a null data object and an empty contact list;
                    // either case shows the empty view.
                    if (it.data?.contacts.isNullOrEmpty()) statusLayout.showEmpty(true)
                    else {
                        statusLayout.showContent()
                        // data is non-null here, because the null case was taken by the empty
                        // branch above.
                        adapter.refreshData(it.data!!.contacts.toMutableList(), it.data!!.avatar)
                    }
                }
                // Any other state leaves the layout unchanged.
                ResourceState.Failure -> statusLayout.showError()
                else -> {
                }
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // This runs only on ACTION_DOWN, so it happens once per gesture, and super is still called
        // so the touch is delivered normally.
        if (ev.action == MotionEvent.ACTION_DOWN)
            clearEditTextFocus(ev, currentFocus)
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        /**
         * No request code is used, so this screen returns no result to its caller.
         */
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/NameSearchAty")
        }
    }
}

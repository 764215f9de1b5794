package cn.welverex.sbp.ui.home.todo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.ApplicationFilterBean
import cn.welverex.sbp.bean.home.StatusFilterBean
import cn.welverex.sbp.utils.initSbpBar
import cn.welverex.sbp.utils.sbpInit

import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.sbp_activity_to_do.*

/**
 * 待办事项：待处理、已处理、我发起、抄送我
 */
@Route(path = "/sbp/SbpToDoAty")
class SbpToDoAty : BaseActivity() {

    // The order here is the tab order; fragments and labels are both indexed by it.
    private val names = listOf(
        SbpTodoFragment.TO_DO_NAME,
        SbpTodoFragment.TO_OVERSEE_NAME,
        SbpTodoFragment.TO_SEND_NAME,
        SbpTodoFragment.TO_COPY_NAME
    )

    private val fragments: List<SbpTodoFragment> by lazy {
        // Each fragment reports its own name with its count, and refreshTab maps that name back to
        // its tab.
        names.map { SbpTodoFragment(it) { tabName, num -> refreshTab(tabName, num) } }
    }

    override fun setup() {
        setContentView(R.layout.sbp_activity_to_do)

        // 筛选
        initSbpBar(titleBar, R.string.sbp_to_do)
            .replaceRightText2Image(this, R.mipmap.lzm_wg_db_shaixuan) {
                // The fragment's current application and status pre-fill the filter screen.
                val fragment = fragments[viewPager.currentItem]
                ToDoFilterAty.lunch(this, FILTER_REQUEST_CODE, fragment.currentBean?.applicationId, true, fragment.status?.statusCode)
            }

        // Each tab's label is the name at the same index.
        viewPager.sbpInit(this, tabLayout, fragments, { textView, position -> textView.text = names[position] })
    }

    /**
     * 标签显示数量，如"待处理(5)"
     */
    private fun refreshTab(tabName: String, num: Int) {
        // A name not in the list gives -1 and is ignored.
        val index = names.indexOf(tabName)
        if (index < 0) return
        // Nothing happens if the tab is not built yet or its custom view is not a TextView.
        val textView = tabLayout?.getTabAt(index)?.customView as? TextView ?: return
        // A count of 0 shows the bare name.
        textView.text = if (num > 0) "$tabName($num)" else tabName
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the tab listeners when the activity is destroyed.
        tabLayout?.clearOnTabSelectedListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            FILTER_REQUEST_CODE -> {
                val appBean = data?.getSerializableExtra("applications_bean_key") as? ApplicationFilterBean
                val statusBean = data?.getSerializableExtra("status_filter_key") as? StatusFilterBean
                // The filter goes to the page shown when the result arrives, the same page that
                // opened the filter screen unless the page changed.
                fragments[viewPager.currentItem].apply {
                    resetData(appBean, statusBean)
                    // 这里已刷新，返回时不再由onResume刷新
                    resetRefresh(false)
                    rootView.reLoadData(true, true)
                }
            }
        }
    }

    companion object {
        private const val FILTER_REQUEST_CODE = 1

        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/SbpToDoAty")
        }
    }
}

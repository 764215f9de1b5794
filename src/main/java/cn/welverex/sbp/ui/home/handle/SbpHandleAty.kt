/*
 * Shows handled and supervised tickets as two tabbed fragments in a view pager. A filter icon in
 * the title bar opens the filter screen, pre-filled with the current fragment's application and
 * status choices. The chosen filter comes back through onActivityResult and is applied only to the
 * fragment on screen. The fragments list is indexed by the pager's current item in both places, so
 * its order must match the pager's pages.
 */
package cn.welverex.sbp.ui.home.handle

import android.app.Activity
import android.content.Context
import android.content.Intent

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.ApplicationFilterBean
import cn.welverex.sbp.bean.home.StatusFilterBean
import cn.welverex.sbp.ui.home.todo.ToDoFilterAty
import cn.welverex.sbp.utils.initSbpBar
import cn.welverex.sbp.utils.sbpInit

import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.sbp_activity_handle.*

/**
 * 处理过的与督办过的工单
 */
@Route(path = "/sbp/SbpHandleAty")
class SbpHandleAty : BaseActivity() {

    // The order here sets the tab order, and each tab's label is its fragment's name.
    private val fragments: List<SbpHandleFragment> = listOf(
        SbpHandleFragment("处理过的"),
        SbpHandleFragment("督办过的")
    )

    override fun setup() {
        setContentView(R.layout.sbp_activity_handle)

        // 筛选
        initSbpBar(titleBar, R.string.sbp_order_handle)
            .replaceRightText2Image(this, R.mipmap.lzm_wg_db_shaixuan) {
                // An out-of-range pager index gives null instead of throwing, and the filter
                // screen then opens with null application id and status code.
                val fragment = try {
                    fragments[viewPager.currentItem]
                } catch (e: Exception) {
                    null
                }
                val appId = fragment?.appBean?.applicationId
                val statusCode = fragment?.statusBean?.statusCode
                ToDoFilterAty.lunch(this, FILTER_REQUEST_CODE, appId, true, statusCode)
            }

        // The label lambda reads fragments[position], so the pager and tabs must be built from
        // this same list.
        viewPager.sbpInit(this, tabLayout, fragments, { textView, position -> textView.text = fragments[position].name })
    }


    override fun onDestroy() {
        super.onDestroy()
        // The ?. skips this when the synthetic view lookup returns null after teardown.
        tabLayout?.clearOnTabSelectedListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled filter screen leaves every fragment's current filter unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            FILTER_REQUEST_CODE -> {
                // 筛选的结果刷新
                val appBean = data?.getSerializableExtra("applications_bean_key") as? ApplicationFilterBean
                // as? yields null for a missing or mismatched extra, so refreshData may receive
                // null for either bean.
                val statusBean = data?.getSerializableExtra("status_filter_key") as? StatusFilterBean
                try {
                    // Only the visible fragment is refreshed; the other tab keeps its previous
                    // filter.
                    fragments[viewPager.currentItem].refreshData(appBean, statusBean)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    companion object {
        /**
         * Links the launch at the filter icon to the branch in onActivityResult.
         */
        private const val FILTER_REQUEST_CODE = 1

        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/SbpHandleAty")
        }
    }


}

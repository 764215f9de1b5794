package cn.welverex.sbp.ui.home.cc

import android.app.Activity
import android.content.Context
import android.content.Intent

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.ApplicationFilterBean
import cn.welverex.sbp.bean.home.StatusFilterBean
import cn.welverex.sbp.ui.home.todo.SbpTodoFragment
import cn.welverex.sbp.ui.home.todo.ToDoFilterAty
import cn.welverex.sbp.utils.initSbpBar

import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.sbp_activity_copy.*

/**
 * 抄送我的工单
 */
@Route(path = "/sbp/SbpCopyAty")
class SbpCopyAty : BaseActivity() {

    // Lazy, so one instance is both committed in setup and filtered later. Its callback puts the
    // count in the title: num 3 shows the title followed by "(3)", while 0 shows the bare title.
    private val fragment: SbpTodoFragment by lazy {
        SbpTodoFragment(SbpTodoFragment.TO_COPY_NAME) { _, num ->
            // 标题显示未读数量
            titleWrapper.resetCenterText(if (num > 0) "${getString(R.string.sbp_copy)}($num)" else getString(R.string.sbp_copy))
        }
    }

    // First touched in setup after setContentView, so titleBar already exists when the bar is set
    // up.
    private val titleWrapper by lazy { initSbpBar(titleBar, R.string.sbp_copy) }

    override fun setup() {
        setContentView(R.layout.sbp_activity_copy)

        // 筛选
        titleWrapper.replaceRightText2Image(this, R.mipmap.lzm_wg_db_shaixuan) {
            ToDoFilterAty.lunch(this, FILTER_REQUEST_CODE, fragment.currentBean?.applicationId, true, fragment.status?.statusCode)
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.flContent, fragment)
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled filter screen leaves the fragment's filters and data as they were.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            FILTER_REQUEST_CODE -> {
                // as? turns a missing or wrong-typed extra into null, and that null is what
                // resetData receives.
                val appBean = data?.getSerializableExtra("applications_bean_key") as? ApplicationFilterBean
                val statusBean = data?.getSerializableExtra("status_filter_key") as? StatusFilterBean
                fragment.resetData(appBean, statusBean)
                // 这里已刷新，返回时不再由onResume刷新
                fragment.resetRefresh(false)
                fragment.rootView.reLoadData(true, true)
            }
        }
    }

    companion object {
        private const val FILTER_REQUEST_CODE = 1

        /**
         * Opens this screen through its ARouter path rather than an explicit Intent.
         */
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/SbpCopyAty")
        }
    }
}

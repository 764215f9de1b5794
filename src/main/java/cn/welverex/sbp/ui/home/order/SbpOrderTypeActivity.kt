/*
 * Shows a list of applications fetched through SbpVm. Tapping one opens SbpCreateOrderAty with
 * that application's id and closes this screen. setup must set the layout before it calls
 * loadData, because loadData uses rvOrderType and the title bar from that layout. orderList holds
 * the loaded items, and the click handler reads it by row position. The companion's lunch opens
 * this same route through ARouter and puts its extras under the companion keys, though setup here
 * does not read them.
 */
package cn.welverex.sbp.ui.home.order

import android.app.Activity

import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.HomeApplication
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.fetchHomeApplicationsAwait
import cn.welverex.sbp.utils.initSbpBar

import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.activity_create_order_type.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Route(path = "/sbp/SbpOrderTypeActivity")
class SbpOrderTypeActivity : BaseActivity() {

    /**
     * Created lazily, on first use inside the load coroutine, and scoped to this activity.
     */
    private val sbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
    private val orderList = mutableListOf<HomeApplication>()
    private var loadJob: Job? = null
    override fun setup() {

        setContentView(R.layout.activity_create_order_type)
        initSbpBar(titleBarOrder).apply {
            resetCenterText("\u521b\u5efa\u5de5\u5355")
            resetLeftImageOnClickListener { onBackPressed() }
        }
        loadData()
    }

    fun loadData() {

        val mOrderTyp = SbpOrderTypeAdapter()
        rvOrderType.layoutManager = LinearLayoutManager(this)
        rvOrderType.adapter = mOrderTyp
        // Main.immediate runs the block at once when already on the main thread, so the list and
        // adapter are only touched on the main thread.
        loadJob = lifecycleScope.launch(Dispatchers.Main.immediate) {
            // The fetch result is a pair, and only its second element, the application list, is
            // used.
            val halfData = async { sbpVm.fetchHomeApplicationsAwait(this@SbpOrderTypeActivity) }
            // Clearing before adding keeps repeated loads from stacking duplicate rows.
            orderList.clear()
            orderList.addAll(halfData.await().second)
            mOrderTyp.setNewData(orderList)
        }

        // position indexes orderList, so the adapter data and orderList must stay in the same
        // order. Only the application id is passed on; the other arguments are blank or zero.
        mOrderTyp.setOnItemClickListener { adapter, view, position ->
            SbpCreateOrderAty.lunch(
                    activity = this,
                    appName = "",
                    appKey = "",
                    sbpOrderType = "",
                    appId = orderList[position].applicationId.toString(),
                    key = "",
                    taskId = 0,
                    operation = 0
            )
            // Closes this screen so that going back from the create screen skips the type list.
            finish()
        }
    }

    companion object {
        const val APP_KEY = "app_key"
        private const val CREATE_ORDER_KEY = "create_order_key"
        private const val APP_ID_KEY = "app_id_key"
        const val APP_NAME_KEY = "app_name_key"
        private const val TEMPLATE_KEY = "template_key"

        fun lunch(
                activity: Activity,
                appName: String,
                key: String,
                appId: String,
                appKey: String,
                createOrder: Boolean = true,
                pageType: String? = "",
                taskId: Int,
                operation: Int,
                code: Int = 0// request
        ) {

            // The route string matches this class's @Route path.
            val intent = ARouterUtil.getARouter().build("/sbp/SbpOrderTypeActivity")
            intent.withString(APP_NAME_KEY, appName)
            intent.withString(TEMPLATE_KEY, key)
            intent.withString(APP_ID_KEY, appId)
            intent.withString(APP_KEY, appKey)
            intent.withInt(TASK_ID_KEY, taskId)
            intent.withInt(TASK_OPERATION_KEY, operation)
            intent.withBoolean(CREATE_ORDER_KEY, createOrder)
            intent.withString("sbp_order_type_key", pageType)
            // code is passed to ARouter as the request code, and defaults to 0.
            intent.navigation(activity, code)
        }

        public const val TEM_REQUEST_PRO_CODE: Int = 1
        const val TASK_ID_KEY = "task_id_key"
        const val TASK_OPERATION_KEY = "task_operation_key"
        const val FORM_RECORD_ID_KEY = "form_record_id_Key"
    }
}

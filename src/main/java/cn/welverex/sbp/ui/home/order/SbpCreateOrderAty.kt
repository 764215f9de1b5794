/*
 * Lets the user pick one of the fetched home applications, loads that application's form template
 * and process, and shows them as a form fragment with a process footer. Submitting the form
 * uploads its field values and then either creates a ticket or files a patrol or inspect report.
 * The selected application (key, appId, appKey, appName), the handler id list and flowType are
 * shared state, written on selection or on the handler-picker result and read at submit time.
 * loadJob and submitJob are cancelled before each reload so only one load or submission runs at a
 * time.
 */
package cn.welverex.sbp.ui.home.order

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.connector.form.FormHelper
import cn.welverex.lzm.connector.form.FormInputResult
import cn.welverex.lzm.connector.form.FormTemplateDetailEntity
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.HomeApplication
import cn.welverex.sbp.bean.home.order.ApplicationProcessBean
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.home.order.replaceContact
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.applicationProcessAwait
import cn.welverex.sbp.service.vm.fetchHomeApplicationsAwait
import cn.welverex.sbp.service.vm.formTemplateAwait
import cn.welverex.sbp.service.vm.inspectReportOrderAwait
import cn.welverex.sbp.service.vm.patrolReportOrderAwait
import cn.welverex.sbp.ui.widget.OrderProcessView
import cn.welverex.sbp.utils.initSbpLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.Pair

@Route(path = "/sbp/SbpCreateOrderAty")
class SbpCreateOrderAty : MultipleStatusBaseAty(), FormHelper {
    /**
     * One view model, scoped to this activity, serves the application list, template and process
     * loads and both submission paths.
     */
    private val sbpVm: SbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
    /**
     * Not cancellable, so it stays up until a success or failure branch calls close; each path
     * after show must close it or the screen stays blocked.
     */
    private val loadDialog: LoadingDialog by lazy { LoadingDialog(this, "提交中，请稍等...").apply { setCancel(false) } }

    //表单fragment
    var formFragment: BaseFragment? = null
    /**
     * These four values always come from the same HomeApplication entry, set together in loadData,
     * initView and the picker listener; refreshData refuses to load when key or appId is blank.
     */
    var appName: String = ""
    var key: String = ""
    var appId: String = ""
    var appKey: String = ""

    //提交流程类型 0 默认流程； 1 选择流程; 默认用0
    var flowType = 0

    //是否创建工单   默认为true
    private val createOrder by lazy { intent?.getBooleanExtra(CREATE_ORDER_KEY, true) ?: true }

    /**
     * Filled by loadData; its order is the picker's row order, so a picker index maps directly to
     * an entry here.
     */
    val appList = arrayListOf<HomeApplication>()

    //获取处理人列表
    val userList = arrayListOf<Int>()

    /**
     * Read only by fetch: exactly "sbp_inspect" sends an inspect report, while any other value,
     * including a missing extra (""), sends a patrol report.
     */
    private val pageType by lazy { intent?.getStringExtra("sbp_order_type_key") ?: "" }
    //父工单id（巡检任务id、整改任务id）
    private val orderTaskId by lazy { intent?.getIntExtra(TASK_ID_KEY, 0) ?: 0 }
    //即将进行的操作
    private val operationId by lazy {
        // Defaults to 0 when the extra is missing, as does orderTaskId; both are passed unchanged
        // to the report calls in fetch.
        intent?.getIntExtra(TASK_OPERATION_KEY, 0)
                ?: 0
    }


    companion object {
        //应用id
        private const val APP_ID_KEY: String = "app_id_key"
        //应用名
        const val APP_NAME_KEY: String = "app_name_key"
        //表单key
        private const val TEMPLATE_KEY: String = "template_key"
        //应用key
        const val APP_KEY: String = "app_key"
        /**
         * When the extra is true or missing, a successful form upload leads to ticketCreate; when
         * false, it leads to submit and a patrol or inspect report.
         */
        private const val CREATE_ORDER_KEY = "create_order_key"
        const val TEM_REQUEST_PRO_CODE: Int = 0X001
        //父工单id（巡检任务id、整改任务id）
        const val TASK_ID_KEY = "task_id_key"
        //即将进行的操作
        const val TASK_OPERATION_KEY = "task_operation_key"
        /**
         * Set on the result intent only in the submit path, holding the record id returned by the
         * form upload; the ticketCreate path returns the launch intent without it.
         */
        const val FORM_RECORD_ID_KEY = "form_record_id_Key"

        /**
         * Puts every launch value into the route's extras, and passes requestCode to navigation so
         * the RESULT_OK set before finish reaches the caller's onActivityResult. A null
         * sbpOrderType becomes "" on read and so selects the patrol path.
         */
        fun lunch(activity: Activity, appName: String, key: String, appId: String, appKey: String, createOrder: Boolean = true, sbpOrderType: String? = "", taskId: Int, operation:Int, requestCode: Int = 0) {
            val router: ARouter = ARouterUtil.getARouter()
            val act: Postcard = router.build("/sbp/SbpCreateOrderAty")
            act.withString(APP_NAME_KEY, appName)
            act.withString(TEMPLATE_KEY, key)
            act.withString(APP_ID_KEY, appId)
            act.withString(APP_KEY, appKey)
            act.withInt(TASK_ID_KEY, taskId)
            act.withInt(TASK_OPERATION_KEY, operation)
            act.withBoolean(CREATE_ORDER_KEY, createOrder)
            act.withString("sbp_order_type_key", sbpOrderType)
            act.navigation(activity, requestCode)
        }
    }

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }

    /**
     * When the form holds input, leaving needs confirmation: "继续" runs the real back action and
     * "留在本页" only closes the dialog. With no input it goes back at once.
     */
    override fun onBackPressed() {
        if (hasInput()) {
            TipManager.showDialog(this,
                    getString(R.string.dialog_tip_title),
                    "你要放弃创建工单吗",
                    "继续",
                    DialogInterface.OnClickListener { _, _ -> super.onBackPressed() },
                    "留在本页",
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    })
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Returns false when there is no form fragment or it does not implement FormInputResult, so
     * back navigation is then never blocked.
     */
    private fun hasInput(): Boolean {
        (formFragment as? FormInputResult)?.let {
            return it.hasInput();
        }
        return false;
    }

    /**
     * Builds the top bar by hand: a bold title limited to one line, a back icon and a hidden right
     * text. It then wires the application picker and the submit button.
     */
    override fun initView() {
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBarOrder)
        val centerText = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = ""
            visibility = View.GONE
            // Caps the title at half the screen width, for example 540 px on a 1080 px screen, and
            // ellipsizes longer titles at the end.
            maxWidth = getScreenWidth(this@SbpCreateOrderAty).div(2)
            ellipsize = TextUtils.TruncateAt.END
            setMaxLines(1)
            setTextColor(ContextCompat.getColor(this@SbpCreateOrderAty, R.color.c11))
        }
        titleBar.setCenterView(centerText)
        val backButton = QMUIAlphaImageButton(this@SbpCreateOrderAty).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(this@SbpCreateOrderAty, 40), dp2px(this@SbpCreateOrderAty, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener {
                finish()
            }
            val padding = dp2px(this@SbpCreateOrderAty, 10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(backButton, R.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this@SbpCreateOrderAty).apply {
            setTextColor(ContextCompat.getColor(this@SbpCreateOrderAty, R.color.c11))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@SbpCreateOrderAty, 20),
                    0,
                    QMUIDisplayHelper.dp2px(this@SbpCreateOrderAty, 15),
                    0)
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener {
            }
        }
        titleBar.addRightView(rightText, R.id.top_bar_right_text, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        })
        // A failure while tinting the bar or status bar is only printed, so view setup continues
        // to the dark-mode and wrapper steps.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // onBackPressed is handed to the wrapper as the left-image click listener, so the
        // title-bar back icon can go through the unsaved-input check instead of the finish
        // listener set above.
        QMUITopBarWrapper(backButton, centerText, rightText, titleBar)
                .apply {
                    resetCenterText("创建工单")
                    resetLeftImageOnClickListener(View.OnClickListener { onBackPressed() })
                }

        val selectType: TextView = this.findViewById(R.id.tvSelectOrderType)
        selectType.setOnClickListener { pickInput() }
        // Tries to preselect the application whose id equals the APP_ID_KEY extra, comparing as
        // strings; a match fills all four selection fields and starts refreshData.
        if (appList.size > 0) {
            for (it in appList) {
                if (it.applicationId.toString() == intent.getStringExtra(APP_ID_KEY)) {
                    this.key = it.formTemplateKey.toString()
                    this.appId = it.applicationId.toString()
                    this.appKey = it.applicationKey
                    this.appName = it.applicationName
                    selectType.text = it.applicationName
                    refreshData()
                    break
                }
            }

            // With no match, only the label shows the first application; the selection fields stay
            // as they were.
            if (appId.isEmpty()) {
                selectType.text = appList[0].applicationName
            }
        }

        val tvSubmit: QMUIAlphaTextView = this.findViewById(R.id.tvSubmit)
        // Validates the handler choice, then lets the form check and upload its attachments before
        // any data is sent.
        tvSubmit.setOnClickListener {
            //非默认流程需要进行处理人选择
            if (!viewProcess.setCheckFlag() && this.userList.size == 0) {
                toast("请选择处理人")
                return@setOnClickListener
            }

            // flowType follows the same flag check: a false result from setCheckFlag means the
            // chosen process, 1, and needs at least one handler in userList; true means the
            // default process, 0.
            this.flowType = if (!viewProcess.setCheckFlag()) 1 else 0

            formFragment?.let { form ->
                //上传保存
                //提交表单数据
                if (form is FormInputResult) {
                    loadDialog.show()
                    // A non-blank errorTips stops submission and shows the tip; a blank or null
                    // value continues with formResult, which must be non-null to reach formSubmit.
                    form.checkAfterUpload { errorTips ->
                        if (errorTips?.isNotBlank() == true) {
                            loadDialog.close()
                            toast(errorTips)
                        } else {
                            val formEntity = form.formResult()
                            if (null == formEntity) {
                                toast("数据异常，请退出重试")
                                loadDialog.close()
                            } else {
                                Logger.d("===============entity$formEntity")
                                formSubmit(formEntity)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels any running load or submission, then always selects the first fetched application
     * and loads its form. An empty list shows the error layout.
     */
    override fun loadData() {
        //加载应用列表
        loadJob?.cancel()
        submitJob?.cancel()
        loadJob = lifecycleScope.launch(Dispatchers.Main.immediate) {
            val r = async { sbpVm.fetchHomeApplicationsAwait(this@SbpCreateOrderAty) }
            // The list is cleared before awaiting, so while the fetch is pending the picker offers
            // no rows.
            appList.clear()
            val r1 = r.await()
            appList.addAll(r1.second)

            if (appList.size > 0) {
                this@SbpCreateOrderAty.key = appList[0].formTemplateKey.toString()
                this@SbpCreateOrderAty.appId = appList[0].applicationId.toString()
                this@SbpCreateOrderAty.appKey = appList[0].applicationKey
                this@SbpCreateOrderAty.appName = appList[0].applicationName
                refreshData()
            } else {
                //提示重试
                rootView.showError()
            }
        }
    }

    /**
     * Cancels both jobs after the superclass teardown, so no pending load or submission resumes on
     * this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
        submitJob?.cancel()
    }

    /**
     * Removes any earlier form fragment at once with commitNow, then adds a fresh one built by the
     * router from the template. A null template leaves the container empty.
     */
    private fun showForm(formEntity: FormTemplateDetailEntity?) {
        val fm = supportFragmentManager
        val oldFragment = fm.findFragmentByTag("FormFragment")
        val transaction = fm.beginTransaction()
        if (oldFragment != null) {
            // This removal is its own immediate transaction, separate from the add transaction
            // started above, so the old fragment is gone before the new one is added.
            fm.beginTransaction().remove(oldFragment).commitNowAllowingStateLoss()
        }
        if (formEntity == null) return

        val postcard = ARouterUtil.getARouter().build("/ts/FormFragment");
        postcard.withSerializable("form_entity", formEntity)
        //设置滚动模式
        postcard.withBoolean("form_over_scroll_mode", true)
        postcard.withBoolean("form_check_input_toast_with_title", true)
        (postcard.navigation(this) as? BaseFragment)?.let {
            this.formFragment = it
            //添加fragment
            transaction.add(R.id.flContent, it, "FormFragment")
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * 显示
     */
    private fun showApp(app: ApplicationProcessBean?) {
        // Handler ids belong to the previous application's process, so they are cleared before the
        // new process is bound.
        userList.clear()
        viewProcess.bind(app, this@SbpCreateOrderAty.appId)
    }

    /**
     * 选择表单
     */
    private fun pickInput() {
        // Hides the keyboard, then opens a single-column picker of application names. The row
        // whose name equals the current label is preselected, or row 0 when none matches.
        val view = window.peekDecorView()
        ViewUtil.closeKeyboard(view)
        // 构建单项选择器PickerView
        var pvOptions: OptionsPickerView<String>? = null
        var selectIndex = 0
        val strGroup = ArrayList<String>()
        appList.forEachIndexed { index, orderTypeEntity ->
            strGroup.add(orderTypeEntity.applicationName)
            val tvText: TextView = findViewById(R.id.tvSelectOrderType)
            val text = tvText.text.toString()
            if (text == orderTypeEntity.applicationName) {
                selectIndex = index
            }

        }
        // Choosing a row replaces all four selection fields and the label, then reloads form and
        // process through refreshData; the bounds check ignores indexes past appList.
        val builder = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            if (options1 < appList.size) {
                val appEntity = appList[options1]
                this.key = appEntity.formTemplateKey.toString()
                this.appId = appEntity.applicationId.toString()
                this.appKey = appEntity.applicationKey
                this.appName = appEntity.applicationName
                val tvText: TextView = findViewById(R.id.tvSelectOrderType)
                tvText.text = appEntity.applicationName
                refreshData()
            }
        })
                .setSelectOptions(selectIndex)
                .setDividerColor(ContextCompat.getColor(this, R.color.color_aaaaaa))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.c12))
                .setContentTextSize(18)
                .setLayoutRes(R.layout.ts_dialog_single_select, CustomListener { v ->
                    val tvCancel: TextView = v.findViewById(R.id.tvCancel)
                    val tvConfirm: TextView = v.findViewById(R.id.tvConfirm)
                    tvCancel.setOnClickListener {
                        // Cancel closes the picker without applying the highlighted row.
                        pvOptions?.dismiss()
                    }
                    tvConfirm.setOnClickListener {
                        // returnData passes the highlighted row to the select listener above
                        // before the picker closes; cancel only dismisses it.
                        pvOptions?.returnData()
                        pvOptions?.dismiss()

                    }

                })
                .setDecorView(window.decorView.findViewById(Window.ID_ANDROID_CONTENT))
        pvOptions = builder.build()
        pvOptions?.setPicker(strGroup)
        pvOptions?.show()
    }

    private var loadJob: Job? = null
    private var submitJob: Job? = null

    /**
     * Cancels both jobs first, so switching application also abandons an in-flight submission. The
     * template and process are awaited one after the other, and the content appears only when both
     * report success.
     */
    fun refreshData() {
        loadJob?.cancel()
        submitJob?.cancel()

        if (key.isNullOrBlank() || appId.isNullOrBlank()) {
            rootView.showError()
            return
        }

        loadJob = lifecycleScope.launch(Dispatchers.Main.immediate) {
            val r = sbpVm.formTemplateAwait(this@SbpCreateOrderAty, key)
            val r2 = sbpVm.applicationProcessAwait(this@SbpCreateOrderAty, appId)
            if (r.first && r2.first) {
                val b = r.second
                val b2 = r2.second
                rootView.showContent()
                showForm(b)
                showApp(b2)
            } else {
                rootView.showError()
            }
        }
    }

    /**
     * Uploads the form's fields and, once the LiveData reports success, moves on to ticket
     * creation or report submission depending on createOrder. It returns the same entity it was
     * given.
     */
    fun formSubmit(form: FormTemplateDetailEntity): FormTemplateDetailEntity {
        Logger.d("======================dizhi" + form.fields)
        // fields must be non-null here, because the non-null assertion throws otherwise.
        sbpVm.formSubmit(form.templateId.toString(), form.templateKey.toString(), form.fields!!.toMutableList()).observe(this, thObs@{
            when (it.state) {
                ResourceState.Success -> {
                    if (createOrder) {
                        // A success without data is passed on as id 0.
                        ticketCreate(it.data ?: 0)
                    } else {
                        submit(appName, appKey, it.data ?: 0)
                    }
                }
                // Failure only closes the loading dialog, leaving the form on screen for another
                // attempt.
                ResourceState.Failure -> {
                    loadDialog.close()
                }
            }
        })
        return form
    }

    /**
     * Sends the report with the uploaded record id. Handler ids are included only for the chosen
     * process (flowType 1), so the default process always sends an empty list.
     */
    private fun submit(appName: String, appKey: String, i: Int) {
        submitJob?.cancel()
        loadDialog.show()
        submitJob = lifecycleScope.launch(Dispatchers.Main.immediate) {
            val userIds: MutableList<Int> = mutableListOf()
            userIds.clear()
            if (1 == this@SbpCreateOrderAty.flowType) {
                userIds.addAll(this@SbpCreateOrderAty.userList)
            }
            val r = fetch(appName, appKey, i, this@SbpCreateOrderAty.flowType, userIds)
            loadDialog.close()
            if (r.first) {
                // On success a tip shows for 800 ms; when it is dismissed, the record id is
                // returned with RESULT_OK and the activity finishes, unless it is already
                // finishing.
                TipManager.showQMUIDialog(this@SbpCreateOrderAty, "提交成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L).setOnDismissListener { _ ->
                    if (this@SbpCreateOrderAty.isFinishing) return@setOnDismissListener
                    //设置返回结果如果在onDestroy中，则不能生效
                    this@SbpCreateOrderAty.setResult(RESULT_OK, this@SbpCreateOrderAty.intent.putExtra(FORM_RECORD_ID_KEY, i))
                    this@SbpCreateOrderAty.finish()
                }
            }
        }
    }

    /**
     * Picks the report call from pageType, forwarding the parent task id and operation read from
     * the launch intent together with the given flow type and handler ids.
     */
    suspend fun fetch(appName: String, appKey: String, i: Int, flowType: Int, list: MutableList<Int>): Pair<Boolean, Map<String, Boolean>?> = withContext(Dispatchers.Main.immediate) {
        when {
            pageType != "sbp_inspect" -> sbpVm.patrolReportOrderAwait(this@SbpCreateOrderAty, appKey, appName, i,
                    orderTaskId, operationId, flowType, list)
            else -> sbpVm.inspectReportOrderAwait(this@SbpCreateOrderAty, appKey, appName, i,

                    orderTaskId, operationId, flowType, list)

        }
    }

    /**
     * Creates a ticket from the uploaded form record id, with the same handler-id rule as submit:
     * ids only when flowType is 1.
     */
    private fun ticketCreate(key: Int) {
        val userIds: MutableList<Int> = mutableListOf()
        userIds.clear()
        if (1 == this@SbpCreateOrderAty.flowType) {
            userIds.addAll(this@SbpCreateOrderAty.userList)
        }
        sbpVm.ticketCreate(appKey, key, flowType, userIds).observe(this@SbpCreateOrderAty, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    loadDialog.close()
                    // After the tip closes, RESULT_OK is set with the unchanged launch intent,
                    // before finish, so the caller receives it.
                    TipManager.showQMUIDialog(this@SbpCreateOrderAty, "提交成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L).setOnDismissListener { _ ->
                        if (this@SbpCreateOrderAty.isFinishing) return@setOnDismissListener
                        //设置返回结果如果在onDestroy中，则不能生效
                        this@SbpCreateOrderAty.setResult(RESULT_OK, this@SbpCreateOrderAty.intent)
                        this@SbpCreateOrderAty.finish()
                    }
                }
                ResourceState.Failure -> {
                    loadDialog.close()
                }
            }
        })
    }


    override fun getLayoutRes(): Int {
        return R.layout.sbp_activity_create_order
    }

    /**
     * Provides the process view as the footer that FormHelper callers add beneath the form.
     */
    override fun getFormFooterView(): View? {
        return viewProcess
    }

    /**
     * 底部
     */
    private val viewProcess: OrderProcessView by lazy {
        // The process view spans the full width, and its 150 dp bottom padding leaves space below
        // the footer content.
        OrderProcessView(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(0, 0, 0, dp2px(this@SbpCreateOrderAty, 150))
        }
    }


    /**
     * Only RESULT_OK results are handled; request code 1 carries the chosen handlers as a string
     * under "handle_user_list_key".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) {
            return
        }

        if (1 == requestCode) {
            val userData = data?.getStringExtra("handle_user_list_key")
            userData?.apply {
                // The raw string goes to the process view so it can show the chosen handlers.
                viewProcess.setSettingUser(this)
            }
            // replaceContact turns the string into handler entities, and only their user ids
            // replace userList for use by submit and ticketCreate.
            val userList: MutableList<TicketHandlerUserEntity> = mutableListOf()
            userList.replaceContact(userData)
            this.userList.clear()
            this.userList.addAll(userList.map { it.userId })
            Logger.d("===========user${this.userList}")
        }
    }
}

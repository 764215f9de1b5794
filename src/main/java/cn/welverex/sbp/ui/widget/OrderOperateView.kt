/*
 * Builds a horizontal bar of ticket action buttons from a TicketActionsBean and turns each tap
 * into either a screen launch or an asynchronous view-model call. bind stores the owner, view
 * model and ids, rebuilds the children for the bean's style and gives every child the shared
 * listener, which dispatches on the action key. The type attribute, read once in init, picks the
 * order, patrol or inspection variant of each action. Async actions share one loadJob and one
 * loadDialog, so starting one cancels the previous one. The host should call destroy, because the
 * jobs run in GlobalScope and are not tied to any lifecycle.
 */
package cn.welverex.sbp.ui.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.showTipDialog
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketActionEntity
import cn.welverex.sbp.bean.home.order.TicketActionsBean
import cn.welverex.sbp.config.safe2Int
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.acceptAwait
import cn.welverex.sbp.service.vm.beginDealAwait
import cn.welverex.sbp.service.vm.hungDownAwait
import cn.welverex.sbp.service.vm.inspectReceiptTask
import cn.welverex.sbp.service.vm.receiptTaskAwait
import cn.welverex.sbp.service.vm.recallAwait
import cn.welverex.sbp.service.vm.startPatrolAwait
import cn.welverex.sbp.ui.home.SbpUserBooksActivity
import cn.welverex.sbp.ui.home.inspect.detail.InspectAuditAty
import cn.welverex.sbp.ui.home.inspect.detail.InspectCompleteProcessAty
import cn.welverex.sbp.ui.home.inspect.detail.InspectDeviceListAty
import cn.welverex.sbp.ui.home.order.AuditAty
import cn.welverex.sbp.ui.home.order.CompleteProcessAty
import cn.welverex.sbp.ui.home.order.OrderHandleAty
import cn.welverex.sbp.ui.home.order.ReAssignAty
import cn.welverex.sbp.ui.home.order.SbpCommentAty
import cn.welverex.sbp.ui.home.order.SbpEvaluationActivity
import cn.welverex.sbp.ui.home.order.SbpFallbackAty
import cn.welverex.sbp.ui.home.order.SbpHangUpAty
import cn.welverex.sbp.ui.home.order.SuperviseAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolAssignAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolAuditAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolCompleteProcessAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolCooperatorConfirmAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolReAssignConfirmAty

import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OrderOperateView(
    context: Context,
    attr: AttributeSet? = null
) : LinearLayout(context, attr) {
    /**
     * Kept after bind so the inspection flows can read groupId and deviceInfo when an action is
     * tapped.
     */
    private var actionBean: TicketActionsBean? = null

    /**
     * Both stay null until bind runs. The async actions start with owner?.apply, so they do
     * nothing before bind. A null sbpVm yields a null flag, which the coroutines treat as failure.
     */
    private var sbpVm: SbpVm? = null
    private var owner: LifecycleOwner? = null

    /**
     * Created on first use. destroy also touches it, so destroy creates the dialog if no async
     * action ever ran.
     */
    private val loadDialog: LoadingDialog by lazy {
        LoadingDialog(context, "提交数据中，请稍后").apply {
            setCancel(false)
        }
    }

    // 0=工单，1=巡更，2=巡检
    private val type: Int

    /**
     * Holds only the most recent async action. Each async action and each tap cancels it first, so
     * at most one submission is tracked at a time.
     */
    private var loadJob: Job? = null

    init {
        orientation = HORIZONTAL
        setBackgroundResource(R.color.c11)
        val array = context.obtainStyledAttributes(attr, R.styleable.OrderOperateView)
        // The XML attribute decides the variant once; it cannot change after construction, and it
        // defaults to the order variant when absent.
        type = array.getInt(R.styleable.OrderOperateView_type, TYPE_ORDER)
        array.recycle()
    }

    /**
     * Closes the dialog and stops any pending submission, so no callback or dialog runs after the
     * host is gone.
     */
    fun destroy() {
        loadDialog.close()
        loadJob?.cancel()
    }

    /**
     * These start empty and are refreshed on every bind, falling back to "" when the bean or field
     * is null.
     */
    private var ticketSn: String = ""
    private var taskId: String = ""
    private var routeName: String = ""

    /**
     * Rebuilds the whole bar on every call, so it is safe to call again with a new bean. It must
     * run before any tap, since all actions read the fields set here.
     */
    fun bind(owner: LifecycleOwner, sbpVm: SbpVm, actionBean: TicketActionsBean?) {
        this.owner = owner
        this.sbpVm = sbpVm
        this.actionBean = actionBean
        this.ticketSn = actionBean?.ticketSn ?: ""
        this.taskId = actionBean?.taskId ?: ""
        this.routeName = actionBean?.routeName ?: ""
        // Clears the previous children and padding so that styles without padding do not inherit
        // it from an earlier bind.
        removeAllViews()
        setPadding(0, 0, 0, 0)
        val actions = actionBean?.actions
        val style = actionBean?.style
        Logger.d("===========style$style")
        // A null or empty action list hides the bar entirely and leaves no children.
        if (actions.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        when (style) {
            // Only the first action is shown, stretched across the padded row; any further actions
            // are ignored.
            1 -> {//单独一行 按钮宽铺满
                setPadding(
                    context.dp2px(15),
                    context.dp2px(10),
                    context.dp2px(15),
                    context.dp2px(10)
                )
                val view = OrderOperateTextView(context)
                addView(view)
                view.bind(actions[0])
                setChildWeight(view)
            }
            2 -> {// 单个图标按钮
                val view = OrderOperateIconView(context)
                addView(view)
                view.bind(actions[0])
                setChildWeight(view)
            }
            3 -> {// 最多一行两个图标按钮
                // With actions [A] only A is shown and left is false; with [A, B] both are shown,
                // A with left set to true and B with the second argument true.
                val moreFlag = actions.size > 1

                val view = OrderOperateIconView(context)
                addView(view)
                view.bind(actions[0], left = moreFlag)
                setChildWeight(view)

                if (moreFlag) {
                    val view1 = OrderOperateIconView(context)
                    addView(view1)
                    view1.bind(actions[1], true)
                    setChildWeight(view1)
                }
            }
            // Shows up to three icons, one per action, in order; actions beyond the third are
            // dropped.
            4 -> {// 最多一行三个图标按钮
                val view = OrderOperateIconView(context)
                addView(view)
                view.bind(actions[0])
                setChildWeight(view)

                if (actions.size > 1) {
                    val view1 = OrderOperateIconView(context)
                    addView(view1)
                    view1.bind(actions[1])
                    setChildWeight(view1)
                }

                if (actions.size > 2) {
                    val view1 = OrderOperateIconView(context)
                    addView(view1)
                    view1.bind(actions[2])
                    setChildWeight(view1)
                }
            }
            5 -> {// 第一个为文字按钮，其余多于一个时收起
                setPadding(
                    context.dp2px(15),
                    context.dp2px(10),
                    context.dp2px(15),
                    context.dp2px(10)
                )
                val view = OrderOperateTextView(context)
                addView(view)
                view.bind(actions[0])
                // The text button gets weight 3 against the icon's 1, so with two children it
                // takes three quarters of the width.
                setChildWeight(view, 3f)

                if (actions.size > 1) {
                    val iconView = OrderOperateIconView(context)
                    iconView.setPadding(0, 0, 0, 0)
                    addView(iconView)
                    // The icon always shows actions[1]. Example: [A, B] leaves list = [B], size 1,
                    // so no menu list is passed; [A, B, C] passes [B, C] as the collapsed list.
                    val list = actions.toMutableList()
                    list.removeAt(0)
                    iconView.bind(
                        actions[1],
                        actionList = if (list.size > 1) list else null
                    )
                    setChildWeight(iconView)
                }
            }
            6 -> {// 第一个为文字按钮，其余收起
                setPadding(
                    context.dp2px(15),
                    context.dp2px(10),
                    context.dp2px(15),
                    context.dp2px(10)
                )
                val view = OrderOperateTextView(context)
                addView(view)
                view.bind(actions[0])
                setChildWeight(view, 3f)

                if (actions.size > 1) {
                    val iconView = OrderOperateIconView(context)
                    iconView.setPadding(0, 0, 0, 0)
                    addView(iconView)
                    val list = actions.toMutableList()
                    list.removeAt(0)
                    // Unlike style 5, the remaining actions are always passed as a list, even when
                    // only one remains.
                    iconView.bind(
                        actions[1],
                        actionList = list
                    )
                    setChildWeight(iconView)
                }
            }
            7 -> {// 转交、更多，另加拒绝、同意两个文字按钮
                setPadding(
                    context.dp2px(15),
                    context.dp2px(10),
                    context.dp2px(15),
                    context.dp2px(10)
                )

                // A locally built re-assign entity is used, so this button appears even when the
                // server's actions contain no re-assign.
                var reassignEntity = TicketActionEntity("re-assign", "转交", "")

                val view1 = OrderOperateIconView(context)
                addView(view1)
                view1.bind(reassignEntity)
                setChildWeight(view1)

                val view3 = OrderOperateIconView(context)
                addView(view3)
                val list = actions.toMutableList()
                // The "more" list drops re-assign, reject and agree because those already have
                // their own buttons in this row. Each find removes only the first match.
                val reassign = list.find { it.actionKey == "re-assign" }
                if (reassign != null) {
                    list.remove(reassign)
                }

                list.find { it.actionName == "拒绝" }?.let {
                    list.remove(it)
                }
                list.find { it.actionName == "同意" }?.let {
                    list.remove(it)
                }

                // This second icon is also bound to the re-assign entity but carries the remaining
                // actions as its list.
                view3.bind(
                    reassignEntity,
                    actionList = list
                )
                setChildWeight(view3)

                // The row ends up with four children of weight 1 each, so each takes a quarter of
                // the width.
                reassignEntity = TicketActionEntity("my_custom_refused", "拒绝", "")
                val view6 = OrderOperateTextView(context)
                addView(view6)
                view6.bind(reassignEntity)
                setChildWeight(view6)

                reassignEntity = TicketActionEntity("my_custom_agree", "同意", "")
                val view8 = OrderOperateTextView(context)
                addView(view8)
                view8.bind(reassignEntity)
                setChildWeight(view8)
            }
            else -> {
                visibility = View.GONE
            }
        }

        // Only the two button types receive the dispatcher. The listener field is initialised
        // during construction, so it is already set when bind runs.
        children.forEach {
            if (it is OrderOperateTextView) {
                it.listener = listener
            }
            if (it is OrderOperateIconView) {
                it.listener = listener
            }
        }
    }

    /**
     * The child must already have been added. addView gives it default LinearLayout params, which
     * this cast needs. A zero width with a weight shares the free width in proportion to the
     * weights.
     */
    private fun setChildWeight(child: View, weight: Float = 1f) {
        val params = child.layoutParams as LayoutParams
        params.width = 0
        params.weight = weight
        child.layoutParams = params
    }

    /**
     * Called after a successful accept, start, hang-down or recall so the host can reload the
     * data.
     */
    var refreshListener: (() -> Unit)? = null
    /**
     * Receives true when the user postpones starting after accepting, and false once starting has
     * succeeded.
     */
    var waitStartListener: ((hasSth: Boolean) -> Unit)? = null

    // Callers use both the property and the setter form; the JVM name keeps this apart from the
    // property's own accessor.
    @JvmName("refreshListenerOf")
    fun setRefreshListener(listener: () -> Unit) {
        refreshListener = listener
    }

    @JvmName("waitStartListenerOf")
    fun setWaitStartListener(listener: (hasSth: Boolean) -> Unit) {
        waitStartListener = listener
    }

    /**
     * Stops any running submission and hides its dialog before handling the new tap. Keys with no
     * branch here are ignored.
     */
    private val listener = fun(
        action: TicketActionEntity
    ) {
        loadJob?.cancel()
        loadDialog.close()
        Logger.d("=============actionKey===" + action.actionKey)
        when (action.actionKey) {
            "comment" -> comment()
            "start-process" -> startProcess()
            "assign" -> assign()
            "re-assign" -> reAssign()
            "receive" -> receive()
            "goback" -> goBack()
            "hang-up" -> hangUp()
            "hang-down" -> hangDown()
            "add-cooperator" -> addCooperator()
            "cooperator-handle" -> cooperatorHandle()
            "complete-process" -> completeProcess()
            "audit" -> audit()
            "recall" -> reCall()
            "supervise" -> supervise()
            "evaluation" -> evaluation()
        }
    }

    /**
     * Patrol and inspection share one assign screen, told apart by the extra argument. Orders
     * require the context to be an Activity.
     */
    private fun assign() {
        when (type) {
            TYPE_PATROL -> PatrolAssignAty.lunch(context, taskId)
            TYPE_INSPECT -> PatrolAssignAty.lunch(context, taskId, "sbp_inspect")
            else -> OrderHandleAty.lunch(context as Activity, ticketSn, taskId, code = 0)
        }
    }

    /**
     * Accepts the task, then asks whether to start now. Confirming chains into startProcess;
     * declining reports true to waitStartListener.
     */
    private fun receive() = owner?.apply {
        loadJob?.cancel()
        loadDialog.setText("提交数据中，请稍后")
        loadDialog.show()
        loadJob =
            GlobalScope.launch(Dispatchers.Main.immediate) {
                // The VM call depends on type: patrol converts taskId with safe2Int, inspection
                // passes the string, and orders also pass ticketSn. this@apply is the
                // LifecycleOwner given to bind.
                var flag = when (type) {
                    TYPE_PATROL -> sbpVm?.receiptTaskAwait(this@apply, taskId.safe2Int())
                    TYPE_INSPECT -> sbpVm?.inspectReceiptTask(this@apply, taskId)
                    else -> sbpVm?.acceptAwait(this@apply, ticketSn, taskId)
                }
                loadDialog.close()
                // Anything but true, including a null result from a missing sbpVm, ends the flow
                // with no refresh and no prompt.
                if (flag != true) return@launch
                refreshListener?.invoke()
                val tip = when (type) {
                    TYPE_PATROL -> "接单成功，是否开始巡更？"
                    TYPE_INSPECT -> "接单成功，是否开始巡检？"
                    else -> "接单成功，是否开始处理？"
                }
                val btn = when (type) {
                    TYPE_PATROL -> "开始巡更"
                    TYPE_INSPECT -> "设备清单"
                    else -> "开始处理"
                }
                // The result is reused here for the dialog answer; only an explicit true continues
                // to the start step.
                flag = context.showTipDialog("温馨提示", tip, btn, "稍后处理")
                if (flag != true) {
                    waitStartListener?.invoke(true)
                } else {
                    // startProcess cancels loadJob, which is the job running this code. That has
                    // no effect here because this is the last step, and the new job is launched in
                    // GlobalScope rather than as a child.
                    startProcess()
                }
            }
    }

    /**
     * Starts handling. Only patrol and orders call the server; success notifies
     * waitStartListener(false) and then refreshListener.
     */
    private fun startProcess() = owner?.apply {
        loadJob?.cancel()
        loadDialog.setText("")
        loadDialog.show()
        loadJob =
            GlobalScope.launch(Dispatchers.Main.immediate) {
                // Inspection opens the device list and yields false, so the dialog is shown and
                // closed at once and neither listener fires.
                val flag = when (type) {
                    TYPE_PATROL -> sbpVm?.startPatrolAwait(this@apply, taskId)
                    // 巡检直接跳转到设备清单
                    TYPE_INSPECT -> {
                        (context as? Activity)?.apply {
                            InspectDeviceListAty.lunch(this, this@OrderOperateView.taskId, actionBean?.groupId ?: 0)
                        }
                        false
                    }
                    else -> sbpVm?.beginDealAwait(this@apply, ticketSn, taskId)
                }
                loadDialog.close()
                if (flag != true) return@launch
                waitStartListener?.invoke(false)
                refreshListener?.invoke()
            }
    }

    /**
     * Patrol and inspection use a confirm screen that takes both ids. Orders open ReAssignAty only
     * when the context is an Activity.
     */
    private fun reAssign() = when (type) {
        TYPE_PATROL -> PatrolReAssignConfirmAty.lunch(context, ticketSn, taskId)
        TYPE_INSPECT -> PatrolReAssignConfirmAty.lunch(context, ticketSn, taskId, "sbp_inspect")
        else -> {
            (context as? Activity)?.apply {
                ReAssignAty.lunch(this, ticketSn, this@OrderOperateView.taskId)
            }
        }
    }

    /**
     * Opens the same completion screens as completeProcess, adding false as the last argument.
     */
    private fun cooperatorHandle() = when (type) {
        TYPE_PATROL -> PatrolCompleteProcessAty.lunch(context, ticketSn, taskId, routeName, false)
        TYPE_INSPECT -> InspectCompleteProcessAty.lunch(context, ticketSn, taskId, routeName, actionBean?.deviceInfo?:"",
            actionBean?.groupId ?: 0, false)
        else -> CompleteProcessAty.lunch(context, ticketSn, taskId, false)
    }

    /**
     * Comment and evaluation depend only on ticketSn, whatever the type.
     */
    private fun comment() = SbpCommentAty.lunch(context, ticketSn)
    private fun evaluation() = SbpEvaluationActivity.lunch(context, ticketSn)

    private fun completeProcess() = when (type) {
        TYPE_PATROL -> PatrolCompleteProcessAty.lunch(context, ticketSn, taskId, routeName)
        TYPE_INSPECT -> InspectCompleteProcessAty.lunch(context, ticketSn, taskId, routeName, actionBean?.deviceInfo?:"",
            actionBean?.groupId ?: 0)
        else -> CompleteProcessAty.lunch(context, ticketSn, taskId)
    }

    // 按类型跳转审核界面
    private fun audit() = when (type) {
        TYPE_PATROL -> PatrolAuditAty.lunch(context, ticketSn, taskId, routeName)
        TYPE_INSPECT -> InspectAuditAty.lunch(context, taskId, routeName)
        else -> AuditAty.lunch(context, ticketSn, taskId)
    }

    private fun goBack() = SbpFallbackAty.lunch(context, ticketSn, taskId)

    private fun hangUp() = SbpHangUpAty.lunch(context, ticketSn, taskId)


    /**
     * Submits the hang-down, shows a success tip inside an Activity context and refreshes. A
     * failed or null result ends silently after closing the dialog.
     */
    private fun hangDown() = owner?.apply {
        loadJob?.cancel()
        loadDialog.setText("提交数据中，请稍后")
        loadDialog.show()
        loadJob =
            GlobalScope.launch(Dispatchers.Main.immediate) {
                val flag = sbpVm?.hungDownAwait(this@apply, ticketSn, taskId)
                loadDialog.close()
                if (flag != true) return@launch
                (context as? Activity)?.apply {

                    TipManager.showQMUIDialog(
                        this,
                        "工单解挂",
                        QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
                        true,
                        800L
                    )
                        .setOnDismissListener {
                            if (isFinishing) return@setOnDismissListener
                        }
                }
                refreshListener?.invoke()
            }
    }

    /**
     * The confirmation dialog comes before the loading dialog, so cancelling the prompt sends
     * nothing. Only ticketSn is sent.
     */
    private fun reCall() = owner?.apply {
        loadJob?.cancel()
        loadJob =
            GlobalScope.launch(Dispatchers.Main.immediate) {
                val flag = context.showTipDialog("温馨提示", "您确定要撤回，重新派单？")
                if (flag != true) return@launch
                loadDialog.setText("提交数据中，请稍后")
                loadDialog.show()
                val success = sbpVm?.recallAwait(this@apply, ticketSn)
                loadDialog.close()
                if (success != true) return@launch
                (context as? Activity)?.apply {
                    TipManager.showQMUIDialog(
                        this,
                        "撤回成功",
                        QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
                        true,
                        800L
                    )
                        .setOnDismissListener {
                            if (isFinishing) return@setOnDismissListener
                        }
                }
                refreshListener?.invoke()
            }
    }

    private fun supervise() {
        SuperviseAty.lunch(context, ticketSn)
    }

    /**
     * Orders open the user picker with the "cooperator" tag and require an Activity context;
     * patrol and inspection use the confirm screen.
     */
    private fun addCooperator() = when (type) {
        TYPE_PATROL -> PatrolCooperatorConfirmAty.lunch(context, ticketSn, taskId)
        TYPE_INSPECT -> PatrolCooperatorConfirmAty.lunch(context, ticketSn, taskId, "sbp_inspect")
        else -> {
            (context as? Activity)?.apply {
                SbpUserBooksActivity.lunch(this, null, ticketSn, this@OrderOperateView.taskId, "cooperator", 0)
            }
        }
    }

    /**
     * These values must match the integers of the XML type attribute that init reads.
     */
    companion object {
        private const val TYPE_ORDER = 0
        private const val TYPE_PATROL = 1
        private const val TYPE_INSPECT = 2
    }
}

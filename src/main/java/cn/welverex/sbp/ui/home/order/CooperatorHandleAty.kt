/*
 * Lets the user pick collaborators from a contact list fetched through searchVm.contactsTile(2),
 * pre-checking users whose JSON list arrives in the launch intent. Selection state lives on each
 * contact's check flag, which the adapter rows, the selected-users dialog, the count label and the
 * bottom button all read. Checking a contact first fetches that user's pending task count in a
 * coroutine, picking the task kind by orderType, and asks for confirmation when the count is
 * positive. Name search only filters the already loaded contacts. Confirming either returns the
 * selection as JSON to the caller or opens CooperatorConfirmAty, depending on orderType.
 */
package cn.welverex.sbp.ui.home.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.showTipDialog
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.home.order.replaceContact
import cn.welverex.sbp.bean.mine.ContactSearchBean
import cn.welverex.sbp.bean.mine.covert
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.gson
import cn.welverex.sbp.service.vm.inspectTaskCountAwait
import cn.welverex.sbp.service.vm.patrolTaskCountAwait
import cn.welverex.sbp.service.vm.userTicketCountAwait
import cn.welverex.sbp.utils.initSbpLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.sbp_activity_cooperator_handle.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/*
功能：选择协办人员
 */
@Route(path = "/sbp/CooperatorHandleAty")
class CooperatorHandleAty : MultipleStatusBaseAty() {

    companion object {
        /**
         * Packs the arguments into string extras, with the preselected list serialized by Gson.
         * The code argument is used only as the navigation request code and is not stored in the
         * extras.
         */
        fun lunch(
            activity: Activity, ticketSn: String, taskId: String,
            list: List<TicketHandlerUserEntity>? = null,
            type: String = "sbp_order",
            code: Int = 0
        ) {
            ARouterUtil.getARouter()
                    .build("/sbp/CooperatorHandleAty")
                    .apply {
                        // CLEAR_TOP lets an instance already on the back stack be reused, and the
                        // new extras then arrive through onNewIntent.
                        withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        withString("handle_user_list_key", Gson().toJson(list))
                        withString("ticket_sn_key", ticketSn)
                        withString("task_id_key", taskId)
                        withString("sbp_order_type_key", type)
                    }.navigation(activity, code)
        }
    }

    private val searchVm by lazy { Config.createSearchVm(this) }
    private val sbpVm by lazy { Config.createSbpVm(this) }
    private val loadDialog by lazy { LoadingDialog(this, "加载数据中") }
    /**
     * Holds the last successful contact response. It stays null until loading succeeds, so
     * getCurrentSelectList and search do nothing before that.
     */
    private var bean: ContactSearchBean? = null
    private val ticketSn by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }
    private val taskId by lazy { intent?.getStringExtra("task_id_key") ?: "" }
    private val orderType by lazy { intent?.getStringExtra("sbp_order_type_key") ?: "sbp_order" }
    private val adapter by lazy { HandleUserAdapter(this) { pos, bean -> check(pos, bean) } }
    /**
     * Filled from the launch intent on first access, which is the first successful load. Its
     * entries are matched to contacts by userId.
     */
    private val selectedUsers by lazy { arrayListOf<TicketHandlerUserEntity>().apply { resetSelected(intent, this) } }
    /**
     * The selection comes from the check flags on the full loaded list, not from the filtered rows
     * shown after a search.
     */
    private fun getCurrentSelectList() = bean?.contacts?.filter { it.check } ?: emptyList()

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the preselected users with those in the new intent, then reloads so the fresh
        // contact list is checked against them.
        resetSelected(intent)
        rootView.reLoadData(false, true)
    }

    override fun onBackPressed() {
        // Lets the selected-users dialog consume the back press first, but only once the content
        // view is showing.
        if (rootView.contentViewShowed && dialogSelected.onBackPress()) return
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadDialog.close()
        // The check job runs in GlobalScope, which is not tied to this activity, so it is
        // cancelled here.
        checkJob?.cancel()
    }

    override fun loadData() {
        searchVm.contactsTile(2).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // A success with no contacts shows the empty state and leaves bean unchanged.
                    // States other than Success and Failure are ignored.
                    if (it.data?.contacts.isNullOrEmpty()) {
                        rootView.showEmpty(true)
                        return@Observer
                    }

                    bean = it.data
                    rootView.showContent()
                    bean.covert()
                    // For each preselected user, only the first contact with the same userId gets
                    // checked. Users not in the list are skipped.
                    selectedUsers.forEach { s ->
                        it.data?.contacts?.firstOrNull { c -> c.userId == s.userId }?.check = true
                    }
                    adapter.refreshData(it.data!!.contacts)
                    resetNum()
                }
                ResourceState.Failure -> {
                    rootView.showError()
                }
            }
        })
    }

    override fun initView() {
        titleBar.apply {
            val context: Context = this@CooperatorHandleAty

            val tvTitle = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                text=getString(R.string.add_a_collaborator)
                visibility = View.VISIBLE
                // Caps the title at half the screen width, ending with an ellipsis, so it can't
                // crowd the side views.
                maxWidth = getScreenWidth(context) / 2
                ellipsize = TextUtils.TruncateAt.END
                maxLines=1
                setTextColor(ContextCompat.getColor(context, R.color.c11))
                setCenterView(this)
            }

            val ibBack = QMUIAlphaImageButton(context).apply {
                layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(R.mipmap.navigation_back_white)
                setOnClickListener { this@CooperatorHandleAty.onBackPressed() }
                val padding = dp2px(context, 10)
                setPadding(padding, padding, padding, padding)
                addLeftView(this, cn.welverex.lzm.common.R.id.left_back_icon)
            }

            val rightText = QMUIAlphaTextView(context).apply {

                setTextColor(ContextCompat.getColor(context, R.color.c11))
                text = ""
                // The right text view is added hidden, with an empty click handler, so the bar
                // layout has all three slots.
                visibility = View.GONE
                setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
                val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener {
                }
                addRightView(this, cn.welverex.lzm.common.R.id.top_bar_right_text, lp)
            }
            // Failures while setting the bar and status bar colour are only logged, and the rest
            // of the bar setup still runs.
            try {
                setBackgroundColor(ContextCompat.getColor(this@CooperatorHandleAty, R.color.c1))
                QMUIStatusBarHelper.translucent(this@CooperatorHandleAty, ContextCompat.getColor(this@CooperatorHandleAty, R.color.c1))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            addStatusBarTopPadding()
            QMUIStatusBarHelper.translucent(this@CooperatorHandleAty)
            QMUIStatusBarHelper.setStatusBarDarkMode(this@CooperatorHandleAty)
            QMUITopBarWrapper(ibBack, tvTitle, rightText, this)

        }

        tvNum.text = "已选(0人)"
        tvNum.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.svg_lzm_wg_xq_renshu.toDrawable(this@CooperatorHandleAty, R.color.c1), null, null, null
        )

        ivInput.inputListener = { search(it) }
        // The button stays disabled until resetNum sees at least one checked contact.
        btnBottom.setBtnEnable(false)
        btnBottom.setClickListener { confirm() }
        tvNum.setOnClickListener {
            if (getCurrentSelectList().isEmpty()) return@setOnClickListener

            dialogSelected.show(getCurrentSelectList())
        }

        // Unchecks the removed contact and redraws only its row. The count is recomputed from the
        // check flags.
        dialogSelected.deleteListener = {
            it.check = false
            adapter.refreshOne(it)
            resetNum()
        }

        // Clears the check flags on every loaded contact, not only the rows the current search
        // shows, so the whole adapter is redrawn.
        dialogSelected.clearListener = {
            bean?.contacts?.forEach { c -> c.check = false }
            adapter.notifyDataSetChanged()
            resetNum()
        }

        // This inner status layout's retry reruns the local search. Reloading from the server goes
        // through rootView instead.
        statusLayout.setLoadData { search() }
        statusLayout.setInitView {
            rvData.layoutManager = LinearLayoutManager(this)
            rvData.adapter = adapter
        }
        statusLayout.showContent()
    }

    /**
     * Blank input restores the full list. Otherwise the match is a case-insensitive substring of
     * realname, so input "AB" matches "xabc", and contacts with a null realname never match.
     */
    private fun search(input: String = ivInput.inputText) {
        if (bean == null) return
        val result = if (input.isBlank()) {
            bean?.contacts
        } else {
            bean?.contacts?.filter { it.realname?.contains(input, true) == true }
        }
        adapter.refreshData(result ?: emptyList())
        // An empty result switches the inner layout to its empty state, while the adapter already
        // holds the empty list.
        if (result.isNullOrEmpty()) {
            statusLayout.showEmpty(true)
            return
        }
        statusLayout.showContent()
    }

    /**
     * For example, three checked contacts enable the button and set the label to "已选(3人)". Zero
     * checked contacts disable it.
     */
    private fun resetNum() {
        val size = getCurrentSelectList().size
        btnBottom.setBtnEnable(size > 0)
        tvNum.text = "已选(${size}人)"
    }

    /**
     * Unchecking is applied at once with count reset to 0. Checking needs the remote task count
     * first, and the row position is captured at click time.
     */
    private fun check(pos: Int, bean: TicketHandlerUserEntity) {
        val toCheck = !bean.check
        val refresh = { count: Int ->
            bean.count = count
            bean.check = toCheck
            adapter.refreshOne(pos)
            resetNum()
        }

        if (!toCheck) {
            refresh(0)
            return
        }

        loadDialog.show()
        // Only the latest check request is kept; an earlier pending request is cancelled before
        // the new one starts.
        checkJob?.cancel()
        checkJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            val count = getTaskCount(bean)
            loadDialog.close()

            // If the count request did not succeed, the contact stays unchecked and nothing else
            // changes.
            if (!count.first) return@launch

            if (count.second <= 0) {
                refresh(0)
                return@launch
            }

            // With a positive count, for example 3, the prompt names the user, the count and the
            // task label. Accepting stores 3 in bean.count and checks the contact, and declining
            // leaves it unchecked.
            val tongYi = showTipDialog("提示", "“${bean.realname}”当前还有${count.second}条${getTaskName()}待办，是否继续选择？")
            if (!tongYi) return@launch
            refresh(count.second)

        }
    }

    private var checkJob: Job? = null
    /**
     * Defaults to selectedUsers, but the lazy initializer passes its own new list, so accessing
     * selectedUsers does not recurse.
     */
    private fun resetSelected(intent: Intent?, list: MutableList<TicketHandlerUserEntity> = selectedUsers) {
        list.replaceContact(intent?.getStringExtra("handle_user_list_key"))
    }

    /**
     * Only checked contacts are sent, taken from the full loaded list, including those hidden by
     * the current search filter.
     */
    private fun confirm() {
        // Inspect and patrol selections go back to the caller as JSON under the same key the
        // caller passes in. Every other type moves on to the confirm screen with the same
        // selection.
        when (orderType) {
            "sbp_inspect", "sbp_patrol" -> {
                val intent = Intent()
                intent.putExtra("handle_user_list_key", gson.toJson(getCurrentSelectList()))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            else -> CooperatorConfirmAty.lunch(this, ticketSn, taskId, getCurrentSelectList())
        }
    }

    /**
     * Picks the count request by orderType, sending userId as a string. Any type other than patrol
     * or inspect uses the user ticket count.
     */
    private suspend fun getTaskCount(bean: TicketHandlerUserEntity) = withContext(Dispatchers.Main.immediate) {
        when (orderType) {
            "sbp_patrol" -> sbpVm.patrolTaskCountAwait(this@CooperatorHandleAty, bean.userId.toString())
            "sbp_inspect" -> sbpVm.inspectTaskCountAwait(this@CooperatorHandleAty, bean.userId.toString())
            else -> sbpVm.userTicketCountAwait(this@CooperatorHandleAty, bean.userId.toString())
        }
    }

    /**
     * Uses the same orderType mapping as getTaskCount, so the prompt's label matches the count
     * that was fetched.
     */
    private fun getTaskName(): String = when (orderType) {
        "sbp_patrol" -> "巡更任务"
        "sbp_inspect" -> "巡检任务"
        else -> "工单任务"
    }

    override fun getLayoutRes(): Int = R.layout.sbp_activity_cooperator_handle
}

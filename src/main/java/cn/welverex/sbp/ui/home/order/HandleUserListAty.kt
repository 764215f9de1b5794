/*
 * Lets the user pick contacts from a loaded contact list and returns the checked ones to the
 * calling screen as JSON through the activity result. The caller opens it with lunch, which can
 * pass already chosen users. loadData fetches the contacts, keeps them in bean and pre-checks any
 * that match those users. The search box filters bean locally into the adapter, and tapping a row
 * goes through check. Checking a contact first queries their pending work-order count in a
 * coroutine and may ask for confirmation. The confirm button collects every checked contact from
 * bean, not only the visible ones.
 */
package cn.welverex.sbp.ui.home.order

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.showTipDialog
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.mine.ContactSearchBean
import cn.welverex.sbp.bean.mine.covert
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.gson
import cn.welverex.sbp.service.vm.SearchVm
import cn.welverex.sbp.service.vm.userTicketCountAwait
import cn.welverex.sbp.utils.initSbpLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.sbp_activity_handle_user_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Route(path = "/sbp/HandleUserListAty")
class HandleUserListAty : MultipleStatusBaseAty() {
    /**
     * Full contact result from the last successful load with a non-empty list. It stays null until
     * then, and search returns early while it is null. The confirm button reads the check flags
     * from here.
     */
    private var bean: ContactSearchBean? = null
    private val searchMv by lazy { ViewModelProviders.of(this).get(SearchVm::class.java) }
    private val sbpVm by lazy { Config.createSbpVm(this) }

    companion object {
        private const val USER_LIST_KEY = "user_list_key"
        /**
         * Opens this screen for a result with the given request code. The list is sent as JSON
         * only when it is non-empty, so a null or empty list sends no extra and selectedUsers
         * falls back to empty.
         */
        fun lunch(activity: Activity, code: Int, list: List<TicketHandlerUserEntity>? = null) {
            ARouterUtil.getARouter()
                .build("/sbp/HandleUserListAty")
                .apply {
                    if (!list.isNullOrEmpty()) {
                        withString(USER_LIST_KEY, gson.toJson(list))
                    }
                }.navigation(activity, code)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.sbp_activity_handle_user_list
    }

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }

    /**
     * Parsed once, on first use, from the JSON extra. A missing, blank or malformed string gives
     * an empty list. It is read only after a load, to pre-check matching contacts.
     */
    private val selectedUsers: List<TicketHandlerUserEntity> by lazy {
        intent?.getStringExtra(USER_LIST_KEY)?.takeIf { it.isNotBlank() }?.let {
            try {
                val type = object : TypeToken<List<TicketHandlerUserEntity>>() {}.type
                Gson().fromJson<List<TicketHandlerUserEntity>>(it, type)
            } catch (e: Exception) {
                emptyList<TicketHandlerUserEntity>()
            }
        } ?: emptyList()
    }
    /**
     * The adapter calls check with the row position and its contact when a row is tapped.
     */
    private val adapter by lazy { HandleUserAdapter(this, ::check) }

    override fun initView() {
        // Title bar: centered title, back button and a hidden right text
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.address_book)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width and cuts longer text with an ellipsis.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        titleBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener { onBackPressed() }
        val padding = dp2px(10)
        backButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        rightView.text = ""
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        titleBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If setting the title bar or status bar colour throws, the stack trace is printed and
        // setup goes on.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        titleBar.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, titleBar)

        // Each input change re-filters the already loaded contacts; nothing is fetched again.
        ivInput.inputListener = {
            search(it)
        }

        tvConfirm.setOnClickListener {
            val intent = Intent()
            // The result carries the contacts checked in the full list, those a search hides
            // included, as JSON under "handle_user_list_key", which is a different key from the
            // one used for input.
            intent.putExtra("handle_user_list_key", gson.toJson(bean?.contacts?.filter { it.check }.orEmpty()))
            setResult(Activity.RESULT_OK, intent)
            onBackPressed()
        }

        // The status layout's load hook runs the local filter, not loadData.
        statusLayout.setLoadData { search() }
        statusLayout.setInitView {
            rvData.layoutManager = LinearLayoutManager(this)
            rvData.adapter = adapter
        }
        statusLayout.showContent()
    }

    /**
     * content defaults to the current input text. Blank text shows the full list. Otherwise the
     * match is case-insensitive on realname, so "li" matches "Li Ming", and a null realname never
     * matches. The filter keeps the same contact objects, so check flags survive between searches.
     * An empty result switches to the empty state.
     */
    private fun search(
        content: String = ivInput.inputText
    ) {
        if (bean == null) return
        val list = if (content.isBlank()) {
            bean?.contacts
        } else {
            bean?.contacts?.filter {
                it.realname?.contains(content, true) == true
            }
        }
        adapter.refreshData(list ?: emptyList())
        if (list.isNullOrEmpty()) {
            statusLayout.showEmpty(true)
        } else {
            statusLayout.showContent()
        }
    }

    override fun loadData() {
        // On success with no contacts, the empty state is shown and bean keeps its previous value.
        // Any other state besides Success and Failure is ignored.
        searchMv.contactsTile(2, "").observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    if (it.data?.contacts.isNullOrEmpty()) {
                        rootView.showEmpty(true)
                    } else {
                        bean = it.data
                        rootView.showContent()
                        // covert is applied to the data before the pre-check step sets any check
                        // flags.
                        it.data.covert()
                        // Each preselected user checks the first contact with the same userId.
                        // Users with no match are skipped.
                        selectedUsers.forEach { user ->
                            it.data?.contacts?.find { inner ->
                                user.userId == inner.userId
                            }?.apply { check = true }
                        }
                        // Shows the full list, whatever text is in the search box.
                        adapter.refreshData(it.data!!.contacts)
                    }
                }
                ResourceState.Failure -> {
                    rootView.showError()
                }
            }
        })
    }

    /**
     * Holds only the latest count request. A new one cancels the previous one, and onDestroy
     * cancels whatever is pending.
     */
    private var checkJob: Job? = null
    /**
     * Unchecking happens at once and resets count to 0. Checking waits for the count. If the call
     * fails, nothing changes. A count of 0 or less checks the contact with count 0. A positive
     * count shows a dialog, and only a confirm checks it. For example, a count of 3 confirmed
     * gives check true and count 3. The new check value is taken before the await.
     */
    fun check(pos: Int, contact: TicketHandlerUserEntity) {
        val check = !contact.check
        val refresh: (Int) -> Unit = {
            contact.count = it
            contact.check = check
            adapter.notifyItemChanged(pos)
        }
        if (!check) {
            refresh(0)
        } else {
            // If two rows are tapped quickly, the first row's request is cancelled, so only the
            // last tap can apply.
            checkJob?.cancel()
            // Main.immediate keeps refresh and notifyItemChanged on the main thread. It also lets
            // the coroutine start at once when the caller is already there.
            checkJob = GlobalScope.launch(Dispatchers.Main.immediate) {
                val (suc, count) = sbpVm.userTicketCountAwait(
                    this@HandleUserListAty,
                    contact.userId.toString()
                )
                if (!suc) return@launch
                if (count <= 0) {
                    refresh(0)
                } else {
                    val res = showTipDialog(
                        title = "提示",
                        msg = "“${contact.realname}”当前还有${count}条工单任务待办，是否继续选择？"
                    )
                    if (res) {
                        refresh(count)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps a pending count request from changing a contact or the adapter
        // after the screen is gone.
        checkJob?.cancel()
    }
}

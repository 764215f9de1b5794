/*
 * Screen for searching contacts by name and building a multi-person selection that is returned to
 * the calling screen. The caller starts it through lunch with the people already chosen, encoded
 * as JSON; initView decodes them into userList. Each search through SearchVm rebuilds the result
 * rows and re-marks those whose userId is already in userList. Row taps, deletes in the
 * selected-person dialog and a clear all change userList and the row check flags together, then
 * call resetNum. The bottom button returns userList as JSON under "sbp_order_user_key".
 */
package cn.welverex.sbp.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.showTipDialog
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.NameSearchNewAdapter
import cn.welverex.sbp.bean.mine.Ungroup
import cn.welverex.sbp.config.gson
import cn.welverex.sbp.service.vm.SearchVm
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.ui.widget.SbpSearchInputView
import cn.welverex.sbp.ui.widget.SelectedPersonNewDialog
import cn.welverex.sbp.utils.clearEditTextFocus
import cn.welverex.sbp.utils.initSearchView
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 搜索联系人
 */
@Route(path = "/sbp/NameSearchNewAty")
class NameSearchNewAty : BaseActivity() {
    /**
     * ViewModel scoped to this activity, created on first access.
     */
    private val searchMv: SearchVm by lazy {
        ViewModelProviders.of(this).get(SearchVm::class.java)
    }
    private val adapter: NameSearchNewAdapter by lazy {
        NameSearchNewAdapter(this)
    }
    /**
     * Source of truth for the selection. Entries are matched by userId, not identity, because each
     * search yields new Ungroup objects.
     */
    private val userList = mutableListOf<Ungroup>()
    /**
     * Pending toggle coroutine, kept so a new tap cancels one still waiting on its confirmation
     * dialog.
     */
    private var checkJob: Job? = null
    /**
     * Avatar extra, or an empty string when absent; only handed on to the selected-person dialog.
     */
    private val avatar by lazy {
        intent?.getStringExtra("avatar") ?: ""
    }

    companion object {
        /**
         * 人员选择跳转
         * @param context
         * @param list 已选人员列表
         * @param resultCode
         */
        fun lunch(context: Activity, avatar: String, list: List<Ungroup>, resultCode: Int) {
            // Uses resultCode as the request code so the returned selection reaches the caller's
            // onActivityResult; the list travels as a JSON string extra.
            ARouterUtil.getARouter().build("/sbp/NameSearchNewAty")
                .withString("avatar", avatar)
                .withString("userList", Gson().toJson(list))
                .navigation(context, resultCode)
        }
    }

    private fun getKeyWord(): String = findViewById<SbpSearchInputView>(R.id.viewInput).inputText

    override fun setup() {
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.translucent))
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        setContentView(R.layout.activity_name_search_new_aty)
        findViewById<LinearLayout>(R.id.llTitle).addStatusBarTopPadding()

        findViewById<QMUIAlphaTextView>(R.id.tvCancel).setOnClickListener {
            onBackPressed()
        }
        // Each search from the input view runs loadData.
        findViewById<SbpSearchInputView>(R.id.viewInput).search = {
            loadData()
        }
        findViewById<MultipleStatusLayout>(R.id.statusLayout).apply {
            // initView and loadData are passed to initSearchView as callbacks for this status
            // layout.
            initSearchView(this@NameSearchNewAty, R.layout.sbp_layout_recycler_view, {
                initView()
            }, { loadData() })

        }
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rvData).adapter = adapter
        adapter.checkListener = { position, item ->
            check(position, item)
        }

        //参数集合
        val userListStr = intent?.getStringExtra("userList")
        // Anonymous TypeToken subclass keeps the generic List<Ungroup> type for Gson.
        val token: Type = object : TypeToken<List<Ungroup>>() {

        }.type
        // Malformed JSON is caught and becomes null, so the selection starts empty instead of
        // crashing.
        try {
            Gson().fromJson<List<Ungroup>>(userListStr, token)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }?.let {
            if (it.isNotEmpty()) {
                userList.addAll(it)
            }
        }
        findViewById<SbpBottomButton>(R.id.btnSubBottom).setClickListener {
            val intent = Intent()
            // The reply is serialised with the shared gson instance, not the local Gson() used for
            // decoding.
            intent.putExtra("sbp_order_user_key", gson.toJson(userList))
            setResult(Activity.RESULT_OK, intent)
            onBackPressed()
        }

        findViewById<QMUIAlphaTextView>(R.id.tvNum).setOnClickListener {
            if (userList.isNotEmpty() && userList.size != 0) {
                findViewById<SelectedPersonNewDialog>(R.id.dialogSelectedNew).show(userList, avatar)
            }
        }

        // The dialog's item may be a different object from the visible row, so both userList and
        // the adapter rows are matched by userId.
        findViewById<SelectedPersonNewDialog>(R.id.dialogSelectedNew).deleteListener = {
            it.check = false
            val index = userList.indexOfFirst { entity -> entity.userId == it.userId }
            if (index >= 0) {
                userList.removeAt(index)
            }
            adapter.data.forEach { list ->
                if (list.userId == it.userId) {
                    list.check = false
                }
            }
            adapter.notifyDataSetChanged()
            resetNum()
        }

        // Empties the selection and unchecks every visible row.
        findViewById<SelectedPersonNewDialog>(R.id.dialogSelectedNew).clearListener = {
            userList.clear()
            adapter.data.forEach { entity ->
                entity.check = false
            }
            adapter.notifyDataSetChanged()
            resetNum()
        }

        // Count and button start out reflecting the users passed in by the caller.
        resetNum()
    }

    private fun loadData() {
        // A blank keyword such as "  " shows a toast and sends no request.
        if (getKeyWord().isBlank()) {
            toast("请输入搜索的姓名")
            return
        }
        // Observer is bound to this activity's lifecycle.
        searchMv.searchTile(getKeyWord()).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // Null data or an empty contacts list both show the empty state.
                    if (it.data?.contacts.isNullOrEmpty()) {
                        findViewById<MultipleStatusLayout>(R.id.statusLayout).showEmpty(true)
                    } else {
                        findViewById<MultipleStatusLayout>(R.id.statusLayout).showContent()
                        val ungroupList = it.data!!.contacts
                        // Restores checks on fresh results: with userId 7 in userList, the result
                        // row with userId 7 comes back checked.
                        if (userList.size > 0) {
                            ungroupList.forEach { item ->
                                item.check = userList.any { value -> value.userId == item.userId }
                            }
                        }
                        // The adapter receives a mutable copy of the contacts plus the response's
                        // avatar.
                        adapter.refreshData(ungroupList.toMutableList(), it.data!!.avatar)
                    }
                }
                ResourceState.Failure -> {
                    findViewById<MultipleStatusLayout>(R.id.statusLayout).showError()
                }
                else -> {

                }
            }
        })
    }

    private fun check(position: Int, item: Ungroup) {
        checkJob?.cancel()
        // Runs on the main thread without a dispatch hop; showTipDialog suspends until the user
        // answers.
        checkJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            if (item.taskNum > 0) {
                val msg = "“" + item.realname + "”当前还有" + item.taskNum + "条工单任务待办，是否继续选择？"
                // The toggle happens only when the user confirms; declining leaves the row and
                // selection unchanged.
                if (this@NameSearchNewAty.showTipDialog("提示", msg)) {
                    item.check = !item.check
                    adapter.notifyItemChanged(position)
                    if (item.check) {
                        userList.add(item)
                    } else {
                        // Removes every entry with that userId, so a duplicate id cannot stay
                        // behind.
                        userList.removeAll { value -> value.userId == item.userId }
                    }
                    resetNum()
                }
            } else {
                item.check = !item.check
                adapter.notifyItemChanged(position)
                if (item.check) {
                    userList.add(item)
                } else {
                    userList.removeAll { value -> value.userId == item.userId }
                }
                resetNum()
            }
        }
    }

    /**
     * Must run after every change to userList so the button state and count label stay in step.
     */
    private fun resetNum() {
        val size = userList.size
        // Submit is enabled only while at least one person is selected.
        findViewById<SbpBottomButton>(R.id.btnSubBottom).setBtnEnable(size > 0)
        // For example, three selected people show "已选(3人)".
        findViewById<QMUIAlphaTextView>(R.id.tvNum).text = "已选(" + size + "人)"
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // On each touch-down the event and the focused view go to clearEditTextFocus before
            // normal dispatch.
            clearEditTextFocus(ev, currentFocus)
        }
        return super.dispatchTouchEvent(ev)
    }
}

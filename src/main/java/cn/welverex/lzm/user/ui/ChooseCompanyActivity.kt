/*
 * Lets the user search companies by name and pick one to apply to join. setup builds the title
 * bar, the list and the input listeners. A search starts from the title bar's right-hand text or
 * from the keyboard action, observes the view model's result and shows either the list or an empty
 * message. Picking a row opens the join-application screen, and an "activityFinish" event received
 * over the event bus closes this screen.
 */
package cn.welverex.lzm.user.ui

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.DisplayUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.initTitleBar
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.CompanySearchAdapter
import cn.welverex.lzm.user.ui.vm.UserVm

import com.alibaba.android.arouter.facade.annotation.Route
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/user/ChooseCompanyActivity")
class ChooseCompanyActivity: BaseActivity(), TextView.OnEditorActionListener {
    private lateinit var userVm: UserVm
    private var adapter: CompanySearchAdapter? = null

    companion object {
        fun lunch(activity: Activity) {
            ARouterUtil.navigation(activity, "/user/ChooseCompanyActivity")
        }
    }

    override fun setup() {
        setContentView(R.layout.user_activity_choose_company)
        /// init vm
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        // title bar: the right "search" text triggers a search
        initTitleBar(findViewById(R.id.titleBar), R.string.choose_company, rightTextRes = R.string.search, bgColorRes = R.color.c9) {
            searchCompany()
        }
        adapter = CompanySearchAdapter(this)
        findViewById<RecyclerView>(R.id.rvCompanyList).layoutManager = LinearLayoutManager(this)
        // The row spacing is 2dp converted to pixels for the current screen density and drawn in
        // colour c8.
        findViewById<RecyclerView>(R.id.rvCompanyList).addItemDecoration(SpacesItemDecoration(this, DisplayUtil.dip2px(this, 2), R.color.c8))
        findViewById<RecyclerView>(R.id.rvCompanyList).adapter = adapter
        /// update company list
        getCompanies()

        findViewById<EditText>(R.id.etCompanyName).setOnEditorActionListener(this)

        adapter?.setClickListener(object : CompanySearchAdapter.ItemClickListener{
            override fun onItemClick(position: Int, company: ItemCompany) {
                // Hands the tapped company to the join-application screen; this screen stays open
                // until the finish event arrives.
                ApplyJoinCompanyActivity.lunch(this@ChooseCompanyActivity, company)
            }
        })
        findViewById<ImageView>(R.id.icClear).setOnClickListener {
            // Clearing the text leaves the current list and visibility as they are until the next
            // search.
            findViewById<EditText>(R.id.etCompanyName).setText("")
        }
    }

    // get all company
    private fun getCompanies() {
        userVm.getCompanies().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                }
                ResourceState.Failure -> {
                }
            }
        })
    }

    private fun searchCompany() {
        // Drops leading and trailing characters up to and including space, so "  abc\n" becomes
        // "abc"; an empty result is still sent to the search.
        val bufferCompanyName = findViewById<EditText>(R.id.etCompanyName).text.toString().trim { it <= ' ' }
        userVm.searchCompany(bufferCompanyName).observe(this, Observer {
            // Only Success changes the views; any other state leaves the previous list or empty
            // message showing.
            when(it.state) {
                ResourceState.Success -> {
                    val list = it.data
                    if (list != null && list.isNotEmpty()) {
                        // INVISIBLE rather than GONE keeps the hidden view's layout space, so the
                        // screen does not reflow when the two views swap.
                        findViewById<TextView>(R.id.tvEmpty).visibility = View.INVISIBLE
                        findViewById<RecyclerView>(R.id.rvCompanyList).visibility = View.VISIBLE
                        // update company list
                        adapter?.refreshData(list)
                    } else {
                        // data is empty
                        findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rvCompanyList).visibility = View.INVISIBLE
                    }
                }
            }
        })
        // Runs right after the search starts, without waiting for its result.
        ViewUtil.closeKeyboard(findViewById(R.id.etCompanyName))
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Every editor action id starts a search, not only the search key.
        searchCompany()
        // Returning false lets the system go on with its default handling of the action.
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any>) {
        // Events with any other action are ignored, so only this action closes the screen.
        if (event.action.equals("activityFinish")) {
            this.finish()
        }
    }

    override fun useEvent(): Boolean {
        return true
    }

}

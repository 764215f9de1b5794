/*
 * Shows a company's contact directory as a browsable department tree, with a breadcrumb row and a
 * name search. Setup builds the top bar and wires the contact list, the breadcrumb adapter, the
 * company picker and the search box, then calls getCompanies. The first company for which
 * isAuthened() is true is loaded through getContacts, which wraps the result in a root Department.
 * Drilling down, breadcrumb taps and search all end in setData, which swaps the adapter's
 * department and toggles the empty layout. currentDepartment, beforeSearchDepartment,
 * topDepartment and levelTitles are the shared state these paths keep in step.
 */
package cn.welverex.lzm.user.ui

import android.content.DialogInterface
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.dialog.ExpressDialog
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.ContactAdapter
import cn.welverex.lzm.user.data.bean.Department
import cn.welverex.lzm.user.data.bean.Employee
import cn.welverex.lzm.user.ui.vm.UserVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.user_activity_address_list.*

@Route(path = "/user/ContactListActivity")
class ContactListActivity : BaseActivity() {

    private var mAdapter: ContactAdapter? = null
    private var mManager: LinearLayoutManager? = null

    private lateinit var userVm: UserVm
    private var currentDepartment: Department? = null  // 当前正在显示的部门
    // Department to return to when the search text is cleared; updated on every navigation, and
    // null until contacts load, which makes doFilter return early.
    private var beforeSearchDepartment: Department? = null
    private var topDepartment: Department? = null    // 部门树的根节点
    private var levelAdapter: CommonAdapter<Department>? = null
    // Breadcrumb path from topDepartment to the shown level, backing levelAdapter; the last entry
    // is the current level.
    val levelTitles = mutableListOf<Department>()
    // True while the list shows search results instead of a department level.
    private var isSearch: Boolean = false

    // Company whose contacts are loaded; its name is shown in the title and given to the
    // search-result department.
    private var selectedCompany : ItemCompany? = null
    private var companyDialog : ExpressDialog<ItemCompany>? = null

    private lateinit var topBar: QMUITopBarWrapper

    companion object {
        /**
         * Item types passed by ContactAdapter's click callback to tell a department row from an
         * employee row.
         */
        const val TYPE_DEPARTMEN = 111
        const val TYPE_EMPLOYEE = 222
    }

    override fun setup() {
        EventCollectUtil.onEventCount(this, "address_book_funtion")      //地址簿交互

        setContentView(R.layout.user_activity_address_list)

        setTitleBar()

        userVm = ViewModelProviders.of(this)[UserVm::class.java]

        //设置列表的状态布局
        slContact.setContentViewResId(R.id.recyclerView)
            .setEmptyViewResId(R.id.ll_empty)
            .initWithState(StatusLayout.STATE_CONTENT)

        // The cursor shows only while the search box has focus, toggled by the listener below.
        edtContact.isCursorVisible = false
        edtContact.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                edtContact?.isCursorVisible = hasFocus

            }
        })

        mManager = LinearLayoutManager(this)
        recyclerView.layoutManager = mManager

        mAdapter = ContactAdapter(this, null)
        recyclerView.adapter = mAdapter
        mAdapter!!.setListener(object : ContactAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, type: Int) {

                // Drilling down: position indexes currentDepartment.children, so it must match the
                // adapter's row order for departments. The new level also becomes the search
                // restore point and is appended to the breadcrumb.
                if(type ==  TYPE_DEPARTMEN){
                    currentDepartment = currentDepartment!!.children[position]
                    beforeSearchDepartment = currentDepartment
                    setData(currentDepartment!!)

                    //添加二级标题
                    levelTitles.add(currentDepartment!!)
                    levelAdapter?.notifyDataSetChanged()
                }else{

                    // Employee rows index into currentDepartment.contacts; during a search
                    // currentDepartment is the result department, so a tap picks the matched
                    // employee. The dialog shows the number and dials it on confirmation.
                    val phone = currentDepartment!!.contacts[position] as Employee
                    TipManager.showDialog(this@ContactListActivity,"呼叫",phone.getPhone(),"立即拨号",DialogInterface.OnClickListener{ di, i ->
                        TipManager.callPhone(this@ContactListActivity,phone.getPhone())
                    })
                }

            }

        })

        // 最上面的部门标题
        levelAdapter = object :CommonAdapter<Department>(this,R.layout.user_rcitem_contact_title,levelTitles){
            override fun convert(holder: ViewHolder, t: Department, position: Int) {

                holder.setText(R.id.tv_title,t.departmentName)
                val tv_title = holder.getView<TextView>(R.id.tv_title)
                // The last breadcrumb is the current level and gets no arrow and colour c6;
                // earlier entries get an arrow and colour c1.
                if(position == levelTitles.size-1){
                    holder.getView<View>(R.id.iv_more).visibility = View.GONE
                    tv_title.setTextColor(ResUtil.color(R.color.c6))
                }else{
                    holder.getView<View>(R.id.iv_more).visibility = View.VISIBLE
                    tv_title.setTextColor(ResUtil.color(R.color.c1))
                }
            }
        }

        levelAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // Snapshot taken because levelTitles is cleared before being refilled from it.
                val tempTitles = mutableListOf<Department>()
                tempTitles.addAll(levelTitles)
                //点击的不是最后一级
                if(position != levelTitles.size-1){

                    isSearch = false
                    currentDepartment = levelTitles.get(position)
                    setData(currentDepartment!!)
                    beforeSearchDepartment = currentDepartment

                    levelTitles.clear()
                    // Trims the path to the clicked entry inclusive, e.g. with [A, B, C] a tap on
                    // position 1 shows B and leaves [A, B]; for position 0 subList(0, 1) keeps
                    // only the root.
                    if (position == 0) {
                        levelTitles.addAll(tempTitles.subList(0, 1))
                    } else {
                        levelTitles.addAll(tempTitles.subList(0, position + 1))
                    }
                    levelAdapter!!.notifyDataSetChanged()
                }
            }

            override fun onItemLongClick(
                view: View?,
                holder: RecyclerView.ViewHolder?,
                position: Int
            ): Boolean {
                return false
            }

        })

        // Breadcrumbs scroll horizontally in one row.
        rvLevels.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        rvLevels.adapter = levelAdapter

        //选择公司弹层
        companyDialog = ExpressDialog(this, LinearLayoutManager(this))
        companyDialog!!.setListener(object : ExpressDialog.ItemClickListener<ItemCompany> {
            override fun onItemClick(t: ItemCompany) {

                // Choosing a company reloads its tree; getContacts then resets the breadcrumb and
                // the search restore point. The title shows the chosen company's name.
                selectedCompany = t
                getContacts(selectedCompany!!)
                topBar.centerTextView.text = selectedCompany!!.companyName

            }

        })
        companyDialog!!.setTitle("选择公司")

        //搜索
        edtContact.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Search or Enter runs the filter on the trimmed text and hides the keyboard.
                // Returning false lets the key event continue to default handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                    doFilter(edtContact.text.toString().trim())
                    ViewUtil.closeKeyboard(edtContact)
                }
                return false
            }
        })
        edtContact.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Filters on every edit with the untrimmed text, so typing alone already searches.
                // Clearing the box restores the department held in beforeSearchDepartment.
                doFilter(s!!.toString())
            }
        })

        // Loading starts here; contacts are requested only after the company list arrives.
        getCompanies()
    }

    private fun setTitleBar(){
        // Builds the bar inside run on titleBar so this@topbar refers to it. The result is a
        // QMUITopBarWrapper keeping the back button, centre title and right text view for later
        // use, e.g. topBar.centerTextView.
        topBar = titleBar.run topbar@ {
            val centerView = TextView(this@ContactListActivity).run {
                textSize = 18f
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                text = getString(R.string.title_activity_contact_list)

                visibility = View.VISIBLE
                // Title is capped at half the screen width, on one line and ellipsized at the end,
                // so long company names stay clear of the side views.
                maxWidth = getScreenWidth(this@ContactListActivity)/2
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1

                return@run this
            }
            setCenterView(centerView)

            val backBtn = QMUIAlphaImageButton(this@ContactListActivity)
            // A 40dp square with 10dp padding on each side leaves a 20dp area for the icon.
            backBtn.layoutParams = RelativeLayout.LayoutParams(dp2px(this@ContactListActivity,40),dp2px(this@ContactListActivity,40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            backBtn.scaleType = ImageView.ScaleType.FIT_XY
            backBtn.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            backBtn.setOnClickListener(View.OnClickListener { finish() })
            val padding = dp2px(this@ContactListActivity,10)
            backBtn.setPadding(padding,padding,padding,padding)
            this@topbar.addLeftView(backBtn, cn.welverex.lzm.common.R.id.left_back_icon)

            val rightTimely = QMUIAlphaTextView(this@ContactListActivity)
            rightTimely.setTextColor(ContextCompat.getColor(this@ContactListActivity, cn.welverex.lzm.common.R.color.c1))
            rightTimely.text = ""
            rightTimely.visibility = View.GONE
            rightTimely.setPadding(QMUIDisplayHelper.dp2px(this@ContactListActivity, 20), 0, QMUIDisplayHelper.dp2px(this@ContactListActivity, 15), 0)
            val lpRight = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            rightTimely.gravity = Gravity.CENTER_VERTICAL
            rightTimely.setOnClickListener(View.OnClickListener {

            })
            this@topbar.addRightView(rightTimely, cn.welverex.lzm.common.R.id.top_bar_right_text, lpRight)

            // A failure setting the bar and status bar colour is printed and ignored, so the light
            // status bar mode below is still applied.
            try {
                this@topbar.setBackgroundColor(ContextCompat.getColor(this@ContactListActivity, R.color.c9))
                QMUIStatusBarHelper.translucent(this@ContactListActivity, ContextCompat.getColor(this@ContactListActivity, R.color.c9))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarLightMode(this@ContactListActivity)

            QMUITopBarWrapper(backBtn,centerView,rightTimely,this@topbar)
        }

        // The down arrow is shown at first; onCompanyStatus later keeps it only when there is more
        // than one company.
        showTitleContactIndicate(true)
    }

    private fun showTitleContactIndicate(show: Boolean){
        // A null drawable clears the end drawable and removes the arrow; the relative setter
        // places it after the text in either layout direction.
        var res: Drawable? = null
        if (show) {
            res = ContextCompat.getDrawable(this, R.mipmap.common_more_down_icon)
        }
        topBar.centerTextView.run {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, res, null)
            compoundDrawablePadding = QMUIDisplayHelper.dp2px(this@ContactListActivity, 5)
        }
    }


    // 过滤
    private fun doFilter(searchContent: String) {
        // Nothing to filter or restore before the first contact tree has loaded.
        if (beforeSearchDepartment == null) {
            return
        }

        if (TextUtils.isEmpty(searchContent)) {
            isSearch = false
            rvLevels.visibility = View.VISIBLE
            setData(beforeSearchDepartment!!)
            return
        } else {
            rvLevels.visibility = View.GONE
        }

        // Searches the whole tree from topDepartment, not only the current level. The matches are
        // shown as one flat Department named after the company, and the breadcrumb row stays
        // hidden meanwhile.
        val result = searchInDepartment(topDepartment, searchContent)
        val department = Department()
        department.contacts = result
        if (selectedCompany != null) {
            department.departmentName = selectedCompany!!.companyName
        }
        isSearch = true
        setData(department)

    }

    // Depth-first: a department's own matching contacts come first, then each child's matches in
    // child order, e.g. root contacts [Li] and child contacts [Lin] searched for "Li" give [Li,
    // Lin]. Matching is a case-sensitive substring test, so an empty searchTxt would match
    // everyone; doFilter never passes one. A null department or null list adds nothing.
    private fun searchInDepartment(department: Department? , searchTxt: String): MutableList<Employee> {
        val result = mutableListOf<Employee>()

        var contacts: MutableList<Employee>?
        var children: MutableList<Department>?

        /**
         *  搜索department中包含searchTxt的contacts和children
         *  1、独立成员不为空时，姓名包含关键字的加入结果
         *  2、遍历子部门，在每个子部门中继续查找
         */
        if (department != null) {
            contacts = department.contacts
            if (contacts != null) {
                for (phone in contacts) {
                    val realname = phone.realname
                    if (realname.contains(searchTxt)) {
                        result.add(phone)
                    }
                }
            }

            children = department.children

            if (children != null) {
                for (childDepartment in children) {
                    val resultInChild =
                        searchInDepartment(
                            childDepartment as Department,
                            searchTxt
                        )
                    if (!resultInChild.isEmpty()) {
                        result.addAll(resultInChild)
                    }
                }
            }
        }

        return result
    }

    // 设置数据
    fun setData(data: Department) {
        // Every navigation path passes through here, so currentDepartment matches what the adapter
        // shows, search results included.
        currentDepartment = data

        mAdapter?.setData(data)
        // The list uses STATE_EMPTY when the adapter has no items and STATE_CONTENT otherwise, so an
        // empty department or search shows the empty layout.
        if (mAdapter!!.itemCount == 0) {
            slContact.setState(StatusLayout.STATE_EMPTY)
        } else {
            slContact.setState(StatusLayout.STATE_CONTENT)
        }

    }

    // Each call observes a new LiveData from UserVm with this activity as owner, and only Success
    // is handled. The ungrouped contacts and organizations become the root Department, which
    // resets the breadcrumb to the root alone and becomes both topDepartment and the search
    // restore point.
    private fun getContacts(itemCompany: ItemCompany) {
        userVm.getContacts(itemCompany.companyId)
            .observe(this, Observer {
            when(it.state){
                ResourceState.Success -> {
                    val department = Department().apply {
                        contacts = it.data!!.ungroup
                        children = it.data!!.organizations
                        departmentId = itemCompany.companyId
                        departmentName = itemCompany.companyName
                    }

                    levelTitles.clear()
                    topDepartment = department
                    beforeSearchDepartment = department
                    levelTitles.add(topDepartment!!)
                    levelAdapter!!.notifyDataSetChanged()

                    setData(topDepartment!!)
                }
            }
        })
    }

    private fun getCompanies() {
        userVm.getCompanies().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val result: MutableList<ItemCompany> = mutableListOf()
                    // Keeps only companies for which isAuthened() is true; a null or empty list
                    // yields an empty result, which loads nothing.
                    if (!it.data.isNullOrEmpty()) {
                        it.data?.forEach {
                            if (it.isAuthened()) {
                                result.add(it)
                            }
                        }
                    }
                    onCompanyStatus(true, result, null)
                }
                ResourceState.Failure -> onCompanyStatus(false, null, it.message)
            }
        })
    }

    // On success, the first company is loaded. The picker and the title click are set up only when
    // there are at least two companies, e.g. with three the first is preselected and the dropdown
    // is enabled. Failure or an empty list leaves the screen unchanged.
    private fun onCompanyStatus(success: Boolean, companies: List<ItemCompany>?, msg: String?) {
        if (success) {
            if (companies!!.isNotEmpty()) {
                selectedCompany = companies[0]
                getContacts(selectedCompany!!)
                topBar.centerTextView.text = selectedCompany!!.companyName

                showTitleContactIndicate(companies.size > 1)
                if (companies.size > 1) {
                    companyDialog!!.setItems(companies)
                    companyDialog!!.setDefaultItem()
                    topBar.centerTextView.setOnClickListener { view -> companyDialog!!.show(view) }
                }
            }
        }


    }

    override fun onDestroy() {
        // Releases the company dialog before the activity is torn down.
        companyDialog?.onDestory()
        super.onDestroy()
    }

}

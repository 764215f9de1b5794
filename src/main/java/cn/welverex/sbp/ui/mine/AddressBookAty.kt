/*
 * Shows the address book as a drill-down through organization levels, with a horizontal level list
 * (levelAdapter) above a vertical contact list (contactAdapter). loadData observes the contacts
 * from SbpVm, keeps the result and fills both adapters from it. Picking an item in the contact
 * list adds it to the level list and reloads the contacts. The level adapter calls back through
 * setCurrentOrganization, and back navigation removes levels before the screen closes. Both
 * adapters are lazy and attach themselves to their RecyclerViews on first access, so they must not
 * be used before the layout is set.
 */
package cn.welverex.sbp.ui.mine

import android.content.Context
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
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.ContactAdapter
import cn.welverex.sbp.adapter.ContactLevelAdapter
import cn.welverex.sbp.bean.mine.AddressBookBean
import cn.welverex.sbp.bean.mine.Organization
import cn.welverex.sbp.bean.mine.convertContactData
import cn.welverex.sbp.bean.mine.convertLevelData
import cn.welverex.sbp.service.vm.SbpVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.sbp_activity_address_book.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/sbp/AddressBookAty")
class AddressBookAty:MultipleStatusBaseAty() {
    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context,"/sbp/AddressBookAty")
        }
    }

    /**
     * Assigned only when a load returns at least some data. It stays null after a failure, so
     * getAvatar then returns null.
     */
    private var addressBookBean: AddressBookBean? = null
    private val sbpVm by lazy { ViewModelProviders.of(this)[SbpVm::class.java] }
    /**
     * Passed to ContactLevelAdapter and refreshes the contact list for the given Organization. Its
     * body reads contactAdapter lazily, so the first call may create that adapter.
     */
    private val setCurrentOrganization:(Organization)->Unit = {
        contactAdapter.refreshData(it,getAvatar())
    }
    /**
     * The first access binds the adapter to rvLevels with a horizontal layout. If rvLevels is not
     * found, the adapter is still returned but is attached to nothing.
     */
    internal val levelAdapter by lazy {
        val mLevelAdapter = ContactLevelAdapter(this,setCurrentOrganization)
        val layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.rvLevels)?.let {
            it.layoutManager = layoutManager
            it.adapter = mLevelAdapter
        }
        mLevelAdapter
    }

    private val contactAdapter by lazy {
        val mContactAdapter = ContactAdapter(this)
        // Adds the picked item as the newest level and scrolls rvLevels to the last index so it is
        // visible. It then shows that item's contacts with the current avatar.
        mContactAdapter.listener = {
            levelAdapter.addData(mutableListOf(it))
            findViewById<RecyclerView>(R.id.rvLevels).scrollToPosition(levelAdapter.lastIndex())
            mContactAdapter.refreshData(it,getAvatar())
        }
        // Shows rlEmpty only when the current level has zero entries. This is separate from the
        // full-screen empty state that loadData sets.
        mContactAdapter.dataSizeListener = {
            rlEmpty.visibility = if(it==0) View.VISIBLE else View.GONE
        }
        // There is no null check here, unlike rvLevels, so a missing rvContact view makes first
        // access throw.
        findViewById<RecyclerView>(R.id.rvContact).let {
            it.layoutManager = LinearLayoutManager(this)
            it.addItemDecoration(ContactItemDecoration(this))
            it.adapter = mContactAdapter
        }
        mContactAdapter
    }

    internal fun getAvatar():String?{
        return addressBookBean?.avatar
    }

    override fun loadData() {
        sbpVm.contacts().observe(this, Observer { e ->
            when(e.state){
                ResourceState.Success->{
                    // The empty state is shown only when both organizations and ungroup are null
                    // or empty; either one having entries is enough to show content. The early
                    // return leaves addressBookBean as it was before this result.
                    if (e.data?.organizations.isNullOrEmpty() && e.data?.ungroup.isNullOrEmpty()){
                        getRootView().showEmpty()
                        return@Observer
                    }
                    addressBookBean = e.data
                    getRootView().showContent()
                    // The level list is built before the contact list, and the contact list takes
                    // the avatar stored just above.
                    levelAdapter.refreshData(e?.data.convertLevelData())
                    contactAdapter.refreshData(e?.data.convertContactData(),getAvatar())
                }
                // A failure shows the same empty view as an empty result, and any other state is
                // ignored here.
                ResourceState.Failure->{
                    getRootView().showEmpty()
                }
            }
        })
    }

    // Step back one organization level before leaving the screen
    override fun onBackPressed() {
        // With more than one level shown, subData(1) trims the level list and the contacts are
        // reloaded from levelAdapter.currentData(). For example, with three levels one press
        // reloads from the trimmed list, and only at a single level does back leave the screen.
        if (levelAdapter.dataSize>1){
            levelAdapter.subData(1)
            contactAdapter.refreshData(levelAdapter.currentData(),getAvatar())
            return
        }
        super.onBackPressed()
    }

    override fun getLayoutRes(): Int {
        return R.layout.sbp_activity_address_book
    }

    override fun initView() {
        val layout = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP,18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.address_book)
            visibility = View.VISIBLE
            // The title is capped at half the screen width, on one line with an end ellipsis, so a
            // long title stays between the side views.
            maxWidth = getScreenWidth(this@AddressBookAty)/2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(this@AddressBookAty,R.color.c11))
        }
        layout.setCenterView(titleView)

        val backBtn = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(this@AddressBookAty,40),dp2px(this@AddressBookAty,40)).apply {addRule(RelativeLayout.CENTER_VERTICAL) }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener { finish() }
            val padding = dp2px(this@AddressBookAty,10)
            setPadding(padding,padding,padding,padding)
        }
        layout.addLeftView(backBtn,cn.welverex.lzm.common.R.id.left_back_icon)
        val rightTextView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(context,cn.welverex.lzm.common.R.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context,20),0,QMUIDisplayHelper.dp2px(context,15),0)
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener {  }
            layout.addRightView(this,cn.welverex.lzm.common.R.id.top_bar_right_text,params)
        }
        // If coloring the bar or the status bar throws, the exception is only printed and initView
        // continues.
        try {
            layout.setBackgroundColor(ContextCompat.getColor(this,R.color.c1))
            QMUIStatusBarHelper.translucent(this,ContextCompat.getColor(this,R.color.c1))
        }catch (e:Exception){
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // Rebinds the back button to onBackPressed, replacing the finish() set above, so the
        // top-bar back also steps up one level before it leaves the screen.
        QMUITopBarWrapper(backBtn,titleView,rightTextView,layout)
                .resetLeftImageOnClickListener { onBackPressed() }

        // Opens the name search screen, leaving this screen and its current level in place.
        tvSearch.setOnClickListener {
            NameSearchAty.lunch(this)
        }
    }
}

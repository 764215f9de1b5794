/*
 * Shows the user's companies and lets them switch which one is the default. setup builds a custom
 * top bar with a bold title, a back button that finishes the screen, and a right-hand text that
 * opens ChooseCompanyActivity. It then binds a UserVm and a CompanyIdentityAdapter to the
 * RecyclerView. Each onResume reloads the list through the view model and shows either the list or
 * the empty view. A switch request from the adapter's listener goes to switchCompany, which on
 * success updates the default flags locally and redraws.
 */
package cn.welverex.lzm.user.ui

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

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.DisplayUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.CompanyIdentityAdapter
import cn.welverex.lzm.user.ui.vm.UserVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.user_activity_company_identify.*

@Route(path = "/user/CompanyIdentifyActivity")
class CompanyIdentifyActivity : BaseActivity() {

    // Assigned in setup; getCompanies and switchCompany both use it, so reading it before setup
    // has run throws UninitializedPropertyAccessException.
    private lateinit var userVm: UserVm
    // Nullable but created in setup; onCompanyStatus dereferences it with !!, so it must exist
    // before any list result arrives.
    private var companyAdapter: CompanyIdentityAdapter? = null

    // Holds the company whose default flag was cleared by the most recent successful switch; it is
    // written and read only inside switchCompany.
    private var lastDefaultComney : ItemCompany? = null

    override fun setup() {
        EventCollectUtil.onEventCount(this,"company_verification_funtion");
        setContentView(R.layout.user_activity_company_identify)

        val leftBackIcon = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val barColor = R.color.c9
        val addCompanyId = R.string.mine_add_company
        val rightTextColor = cn.welverex.lzm.common.R.color.c1

        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.mine_company_identify)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width on a single line with a trailing ellipsis, e.g.
        // 540px on a 1080px-wide screen.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on every side, so the back icon is drawn in the central
        // 20dp.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(leftBackIcon)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, rightTextColor))
        rightView.text = getString(addCompanyId)
        rightView.visibility = View.VISIBLE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        // Full bar height and content width, so the whole height of the right text is tappable
        // while the text stays vertically centred.
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener {
            ChooseCompanyActivity.lunch(this@CompanyIdentifyActivity)
        }
        titleBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure to colour the bar or status bar is printed and ignored, so the rest of setup
        // still runs.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, barColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, barColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, titleBar)

        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        // Forwards a switch request from a row back to this activity's switchCompany.
        companyAdapter = CompanyIdentityAdapter(this, object : CompanyIdentityAdapter.SwitchCompanyListener {
            override fun switchCompany(company: ItemCompany) {
                this@CompanyIdentifyActivity.switchCompany(company)
            }
        })
        rvCompany.layoutManager = LinearLayoutManager(this)
        rvCompany.addItemDecoration(SpacesItemDecoration(this, DisplayUtil.dip2px(this, 2), R.color.translucent))
        rvCompany.adapter = companyAdapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including coming back from the screen opened by
        // the add button, so the list is fetched again each time.
        getCompanies()
    }

    private fun getCompanies() {
        // States other than Success and Failure are ignored, so the current view stays as it is
        // while loading. A Failure passes a null list, which shows the empty view.
        userVm.getCompanies().observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    onCompanyStatus(true, resource.data, "")
                }
                ResourceState.Failure -> {
                    onCompanyStatus(true, null, resource.message)
                }
                else -> {
                }
            }
        })
    }

    // Acts only when isSucess is true. A null or empty list shows llEmpty and hides the
    // RecyclerView, using INVISIBLE so the layout space is kept.
    private fun onCompanyStatus(isSucess: Boolean, companies: List<ItemCompany>?, msg: String?) {
        if (isSucess) {
            if (companies != null && companies.isNotEmpty()) {
                llEmpty.visibility = View.INVISIBLE
                rvCompany.visibility = View.VISIBLE
                companyAdapter!!.refreshData(companies)
            } else {
                llEmpty.visibility = View.VISIBLE
                rvCompany.visibility = View.INVISIBLE
            }
        }
    }

    private fun switchCompany(company: ItemCompany) {
        // Only Success is handled, so any other result gives no feedback to the user.
        userVm.switchCompany(company.companyId).observe(this, Observer<Resource<Map<String, Any>>> { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    // Skips the toast and the flag changes if the result arrives after the
                    // activity is destroyed.
                    if (isDestroyed){
                        return@Observer
                    }
                    TipManager.showToast(BaseApp.instance(), "切换成功", 0)
                    //切换企业成功后修改企业默认状态，不需要在重新获取企业列表
                    lastDefaultComney = defaultCompany
                    if (lastDefaultComney != null){
                        lastDefaultComney!!.setIsDefault(0)
                    }
                    company.setIsDefault(1)
                    // Redraws the whole list because two rows change.
                    companyAdapter?.notifyDataSetChanged()
                }
            }
        })
    }

    // Scans the adapter's companies in order and returns the first one flagged as default. Returns
    // null when there is no adapter, the list is null or empty, or no company is flagged.
    private val defaultCompany :ItemCompany?
        get() {
            val data = companyAdapter?.companies
            if (data != null && data.isNotEmpty()) {
                for (company in data) {
                    if (company.isDefault()) {
                        return company
                    }
                }
            }
            return null
        }
}

/*
 * Lets a user ask to join a company. The company arrives as a Parcelable extra, put there by lunch
 * and read at the end of setup. The title bar's right text is the only action. While status is
 * WAIT_SUBMIT, it checks the name field and the company, then calls apply. apply observes the
 * request from UserVm. On success it posts an EventBus event, saves the typed name, swaps the form
 * for a completion panel, hides the back button and sets status to SUBMITED. After that, the same
 * right text just closes the screen.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.UserVm
import cn.welverex.lzm.common.R as CommonR

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import com.alibaba.android.arouter.facade.annotation.Route
import org.greenrobot.eventbus.EventBus

@Route(path = "/user/ApplyJoinCompanyActivity")
class ApplyJoinCompanyActivity : BaseActivity() {
    /**
     * Assigned near the end of setup; apply's success callback uses it to change the bar after
     * submission.
     */
    private lateinit var QmUiTopBar: QMUITopBarWrapper

    /**
     * Moves from WAIT_SUBMIT to SUBMITED only in apply's success branch and never goes back.
     */
    private var status = WAIT_SUBMIT

    /**
     * Stays null if the intent lacks the extra, and then every submit tap shows the
     * incomplete-info dialog.
     */
    private var company: ItemCompany? = null
    private lateinit var userVm: UserVm
    override fun setup() {
        setContentView(R.layout.user_activity_apply_join_company)
        userVm = ViewModelProviders.of(this)[UserVm::class.java]
        // Title bar: bold centered title, back button on the left, submit text on the right
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.apply_join_company)
        titleView.visibility = View.VISIBLE
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backButton, CommonR.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = getString(R.string.submit_apply)
        rightText.visibility = View.VISIBLE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        // status is read at tap time, so the same view submits before success and finishes the
        // screen after it.
        rightText.setOnClickListener {
            when (status) {
                WAIT_SUBMIT -> {
                    val etUserName = findViewById<EditText>(R.id.etUserName)
                    // The predicate strips spaces and control characters from both ends. For
                    // example, "  Li \n" becomes "Li".
                    val userName = etUserName.text.toString().trim { it <= ' ' }
                    // A name must keep at least two characters after trimming: "Li" passes, while
                    // "L" or blank input brings up the dialog.
                    if (company == null || TextUtils.isEmpty(userName) || userName.length <= 1) {
                        TipManager.showDialog(this, resources.getString(R.string.dialog_tip_title), resources.getString(R.string.company_info_imperfect))
                    } else {
                        ViewUtil.closeKeyboard(findViewById<EditText>(R.id.etUserName))
                        // company is non-null here because of the check above. status changes only
                        // on success, so tapping again while a request is pending, or after a
                        // failure, calls apply again.
                        apply(company!!.companyId.toLong(), userName)
                    }
                }
                SUBMITED -> {
                    finish()
                }
            }
        }
        titleBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QmUiTopBar = QMUITopBarWrapper(backButton, titleView, rightText, titleBar)
        // Read only after the bar is built, but before any tap can use it.
        company = intent?.getParcelableExtra(COMPANY_KEY)
    }

    /**
     * Each call observes a fresh LiveData from UserVm tied to this activity's lifecycle. Only
     * ResourceState.Success triggers anything; other states leave the form unchanged and show no
     * message.
     */
    private fun apply(companyId: Long, userName: String) {
        userVm.apply(companyId, userName).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // Broadcasts a BaseEvent tagged "activityFinish" to any EventBus subscribers.
                    EventBus.getDefault().post(BaseEvent<Any>("activityFinish"))
                    // Reads the field again instead of the submitted name, so it saves whatever
                    // the field holds when the result arrives. Blank text leaves the stored
                    // "UserTempName" unchanged.
                    val tempUserName = findViewById<EditText>(R.id.etUserName).text.toString().trim { it <= ' ' }
                    if (!TextUtils.isEmpty(tempUserName)) {
                        SpAccessor.put("UserTempName", tempUserName)
                    }
                    status = SUBMITED
                    findViewById<LinearLayout>(R.id.llContent).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llComplete).visibility = View.VISIBLE
                    // With the back button hidden, the right text, now in SUBMITED mode, is the
                    // on-screen way out.
                    QmUiTopBar.setLeftImageVisibility(View.GONE)
                    QmUiTopBar.resetRightText(R.string.submit_apply_complete)
                }
                else -> {
                }
            }
        })
    }

    companion object {
        /**
         * Routes to this activity's own path and attaches company under COMPANY_KEY, the same key
         * setup reads back.
         */
        fun lunch(context: Context, company: ItemCompany) {
            val postcard = ARouterUtil.getARouter().build("/user/ApplyJoinCompanyActivity")
            postcard.withParcelable(COMPANY_KEY, company)
            postcard.navigation(context)
        }

        private const val COMPANY_KEY = "company"
        private const val WAIT_SUBMIT = 1
        private const val SUBMITED = 2
    }
}

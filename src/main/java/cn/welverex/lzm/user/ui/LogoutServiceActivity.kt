/*
 * Runs the screen for applying for the logout service. It builds the same hand-made QMUI top bar,
 * and on submit it asks LoginVm to run checkWithdraw. A loading dialog shows while the observed
 * result is pending. A successful result with a non-empty list opens LogoutServiceErrorActivity
 * with that list. A null or empty list moves on to the code screen route. The dialog is kept in a
 * field so onDestroy can close it.
 */
package cn.welverex.lzm.user.ui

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

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_log_out_service.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/LogoutServiceActivity")
class LogoutServiceActivity : BaseActivity() {

    /**
     * The view model is created on first use and scoped to this activity through
     * ViewModelProviders, so the same LoginVm instance is reused across configuration changes.
     */
    private val loginVm by lazy {
        ViewModelProviders.of(this).get(LoginVm::class.java)
    }

    override fun setup() {
        setContentView(R.layout.activity_log_out_service)
        val topBar = findViewById<QMUITopBarLayout>(R.id.tool_bar);
        // Title bar: centered bold title, back button on the left, hidden text on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.log_out_apply)
        titleView.visibility = View.VISIBLE
        // The same half-screen-width cap as a single ellipsized line: a 720 px screen allows 360
        // px.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightView.text = ""
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        topBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            // If the color lookup or tinting fails, the code only prints the error and setup
            // continues.
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, topBar)

        // The dialog is assigned here, not where it is declared, so it stays null until setup
        // runs. That is why every call on it uses the safe-call operator.
        loadingDialog = LoadingDialog(this, "正在加载中")
        tvSubmit.setOnClickListener {

            loadingDialog?.show()
            // Each tap calls checkWithdraw again and observes the result with this activity as
            // lifecycle owner, so delivery follows the activity's lifecycle.
            loginVm.checkWithdraw().observe(this, Observer {
                // The dialog is closed for every state delivered, not only for success.
                loadingDialog?.close()
                // Only Success leads anywhere. Any other state leaves the user on this screen with
                // the dialog closed.
                when(it.state){
                    ResourceState.Success->{
                        val data = it.data
                        // A non-empty list, for example one of size 2, opens
                        // LogoutServiceErrorActivity with that list. A null list or size 0 goes to
                        // the code screen route.
                        if (data != null && data.size>0){
                            LogoutServiceErrorActivity.lunch(this,data)
                        }else{
                            ARouterUtil.navigation("/user/LoginServiceCodeActivity")
                        }
                    }
                }
            })
        }
    }

    /**
     * This field is declared after setup but filled inside it, and it is read again in onDestroy.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun onDestroy() {
        super.onDestroy()
        // Closes the dialog when the activity is destroyed, so a dialog left open by a pending
        // request does not outlive the screen.
        loadingDialog?.close()
    }
}

package cn.welverex.sbp.ui.login

import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.LoginVm
import cn.welverex.sbp.utils.covertPhone

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import java.lang.ref.WeakReference

/**
 * 注销账号之验证码：给当前账号的手机号发验证码，凭验证码注销当前项目的账号，成功后进入注销成功页
 */
@Route(path = "/sbp/SbpLoginServiceCodeActivity")
class SbpLoginServiceCodeActivity : BaseActivity() {

    private val loginVm: LoginVm by lazy { ViewModelProviders.of(this).get(LoginVm::class.java) }

    private var timeCounter: TimeCounter? = null

    private val tvGetCode by lazy { findViewById<TextView>(R.id.tvGetCode) }

    override fun setup() {
        setContentView(R.layout.sbp_activity_login_service_code)
        initTopBar()

        val phone = Config.userInfo?.phone ?: ""
        findViewById<TextView>(R.id.tvPhone).text = getString(R.string.log_out_code_phone, phone.covertPhone())
        tvGetCode.setOnClickListener {
            // Disabled until the request answers, so repeated taps send one code.
            tvGetCode.isEnabled = false
            loginVm.verifyCancellation(phone, VERIFY_TYPE).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        tvGetCode.setBackgroundResource(R.drawable.sbp_forget_pwd_bg_true)
                        timeCounter = TimeCounter(this, TIME_COUNT_SEND_VERIFICATION_CODE, 1000)
                        timeCounter!!.start()
                    }
                    ResourceState.Failure -> tvGetCode.isEnabled = true
                }
            })
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val code = findViewById<EditText>(R.id.etCode).text.toString().trim()
            if (code.isEmpty()) {
                toast(getString(R.string.toast_sms_error))
                return@setOnClickListener
            }
            loginVm.userWithdraw(code, Config.lastProjectId).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        ARouterUtil.navigation("/sbp/SbpLoginServiceSuccessActivity")
                        finish()
                    }
                    ResourceState.Failure -> TipManager.showToast(this, it.message)
                }
            })
        }
    }

    private fun initTopBar() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.tool_bar)
        val title = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.log_out_code_title)
            maxWidth = getScreenWidth(this@SbpLoginServiceCodeActivity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(this@SbpLoginServiceCodeActivity, R.color.c11))
        }
        topBar.setCenterView(title)

        val backLeft = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(this@SbpLoginServiceCodeActivity, 40), dp2px(this@SbpLoginServiceCodeActivity, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener { finish() }
            dp2px(this@SbpLoginServiceCodeActivity, 10).let { setPadding(it, it, it, it) }
        }
        topBar.addLeftView(backLeft, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTv = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@SbpLoginServiceCodeActivity, R.color.c11))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            gravity = Gravity.CENTER_VERTICAL
        }
        val right = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        topBar.addRightView(rightTv, cn.welverex.lzm.common.R.id.top_bar_right_text, right)

        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backLeft, title, rightTv, topBar)
    }

    /** Counts the wait for the next code down on the button; holds the activity weakly. */
    class TimeCounter(activity: SbpLoginServiceCodeActivity, millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        private val reference = WeakReference(activity)

        override fun onTick(millisUntilFinished: Long) {
            reference.get()?.let { it.tvGetCode.text = "重新获取(" + millisUntilFinished / 1000 + ")" }
        }

        override fun onFinish() {
            reference.get()?.let {
                it.tvGetCode.setBackgroundResource(R.drawable.sbp_forget_pwd_bg_false)
                it.tvGetCode.setText(R.string.fetch_verification_code)
                it.tvGetCode.isEnabled = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timeCounter?.cancel()
        timeCounter = null
    }

    companion object {
        private const val TIME_COUNT_SEND_VERIFICATION_CODE = (60 * 1000).toLong()

        /** 验证码类型：注销账号 */
        private const val VERIFY_TYPE = 13
    }
}

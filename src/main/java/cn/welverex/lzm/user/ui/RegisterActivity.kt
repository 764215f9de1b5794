/*
 * Drives a registration screen. It builds a custom top bar, watches the phone, password and
 * verification-code fields so the register button is enabled only when all three are non-empty,
 * and routes every click through one onClick dispatcher. Requesting a code checks the phone
 * number, disables the fetch button and asks LoginVm. On success a TimeCounter counts down 60
 * seconds on that button and re-enables it at the end; on failure the button is re-enabled at
 * once. Registering reads the fields and a push id and passes them to RegisterNextActivity, and
 * onDestroy cancels any running counter.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.isMobileNO
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm
import cn.welverex.lzm.user.widget.InputClearEdt
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.lang.ref.WeakReference
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/RegisterActivity")
class RegisterActivity : BaseActivity(), View.OnClickListener {

    /**
     * Whether the password is currently shown as plain text; it starts false (hidden) and is
     * flipped by each imgDisplay click.
     */
    private var isChecked: Boolean = false
    /**
     * Filled from the trimmed field text only when the register button is clicked, then passed on
     * to the next screen.
     */
    private var phone: String? = null
    private var password: String? = null
    /**
     * Push id from NotificationService, or an empty string when the service or its id is absent.
     */
    private var deviceId: String? = null
    /**
     * Replaced on each successful code request, and cancelled and cleared in onDestroy.
     */
    private var timeCounter: TimeCounter? = null
    /**
     * Created on first use, so the view model is only obtained when a code is first requested.
     */
    private val loginVm by lazy { ViewModelProviders.of(this)[LoginVm::class.java] }

    companion object {
        /**
         * 60 * 1000 = 60000 ms, counted down in 1000 ms ticks by TimeCounter.
         */
        private const val TIME_COUNT_SEND_VERIFICATION_CODE: Long = 60 * 1000 //发送验证码倒计时60秒
        /**
         * 启动注册页面
         */
        fun lunch(context: Context) {
            // The route string must match the @Route path on this class for navigation to find it.
            ARouterUtil.navigation(context, "/user/RegisterActivity")
        }
    }

    override fun setup() {
        setContentView(R.layout.activity_register)
        val mTopBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val mCenterId = R.string.register
        val mTopBarId = R.color.white
        val mLeftImageViewId = R.mipmap.navigation_back_white
        val mTopBarColorId = R.color.translucent
        val mTopBarRightTxt = cn.welverex.lzm.common.R.color.c1

        // let only scopes the building of the title view; the block's last expression, the
        // TextView, becomes titleView.
        val titleView = mCenterId.let {
            val centerTv = TextView(this)
            centerTv.textSize = 18f
            centerTv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            centerTv.text = getString(mCenterId)
            centerTv.visibility = View.VISIBLE
            // Caps the title at half the screen width; together with END ellipsizing and one line,
            // a longer title is cut with a trailing ellipsis.
            centerTv.maxWidth = getScreenWidth(this) / 2
            centerTv.ellipsize = TextUtils.TruncateAt.END // 限制尾部省略号格式
            centerTv.maxLines = 1
            centerTv.setTextColor(ContextCompat.getColor(this, mTopBarId))
            mTopBar.setCenterView(centerTv)
            centerTv
        }
        val backButton = mLeftImageViewId.let {
            //左侧返回按钮
            val imageButton = QMUIAlphaImageButton(this)
            // A 40dp square button with 10dp padding on each side, leaving a 20dp area for the
            // FIT_XY icon.
            val layoutParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            imageButton.layoutParams = layoutParams
            imageButton.scaleType = ImageView.ScaleType.FIT_XY
            imageButton.setImageResource(mLeftImageViewId)
            imageButton.setOnClickListener { finish() }
            val padding = dp2px(this, 10)
            imageButton.setPadding(padding, padding, padding, padding)
            mTopBar.addLeftView(imageButton, cn.welverex.lzm.common.R.id.left_back_icon)
            imageButton
        }

        // The right-side text view starts empty and GONE, so it takes no space in the bar until
        // made visible.
        var textView1 = QMUIAlphaTextView(this)
        textView1.setTextColor(ContextCompat.getColor(this, mTopBarRightTxt))
        textView1.text = ""
        textView1.visibility = View.GONE
        textView1.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams1 = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams1.addRule(RelativeLayout.CENTER_VERTICAL)
        textView1.gravity = Gravity.CENTER_VERTICAL
        textView1.setOnClickListener { }
        mTopBar.addRightView(textView1, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams1)

        //统一标题栏与状态栏的背景颜色
        try {
            mTopBar.setBackgroundColor(ContextCompat.getColor(this, mTopBarColorId))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, mTopBarColorId))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //状态栏文字深色或浅色
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        QMUITopBarWrapper(backButton, titleView, textView1, mTopBar)
        QMUIStatusBarHelper.translucent(this)

        (object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateBtnRegister()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }).apply {
            findViewById<EditText>(R.id.etPassword).addTextChangedListener(this)
            findViewById<InputClearEdt>(R.id.etPhone).addTextChangedListener(this)
            findViewById<EditText>(R.id.etValidationCode).addTextChangedListener(this)
        }

        findViewById<ImageView>(R.id.imgDisplay).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDeal).setOnClickListener(this)
        findViewById<TextView>(R.id.btRegister).setOnClickListener(this)
        findViewById<TextView>(R.id.getCard).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        timeCounter?.cancel()
        timeCounter = null
    }

    /**
     * Here the local phone and pass mean "is empty". Checks stop at the first empty field. For
     * example, phone filled with an empty password gives pass = true, so the button is disabled;
     * the button is enabled only when none of the three is empty.
     */
    private fun updateBtnRegister() {
        val btRegister = findViewById<TextView>(R.id.btRegister)
        val phone = TextUtils.isEmpty(findViewById<InputClearEdt>(R.id.etPhone).text)
        var pass = false
        if (!phone) {
            pass = TextUtils.isEmpty(findViewById<EditText>(R.id.etPassword).text)
            if (!pass) {
                pass = TextUtils.isEmpty(findViewById<EditText>(R.id.etValidationCode).text)
            }
        }
        btRegister.isEnabled = (!phone && !pass)
    }

    /**
     * 验证码发送
     */
    private fun verify(phone: String, type: Int) {
        // Observes the LiveData returned for this request, with the activity as lifecycle owner.
        // Any state other than Success or Failure does nothing, so the fetch button stays as it
        // was.
        loginVm.verify(phone, type).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onVerify(true, "")
                ResourceState.Failure -> onVerify(false, null)
            }
        })
    }

    /**
     * On success the fetch button stays disabled and a fresh 60-second counter ticking every 1000
     * ms starts. On failure the button is re-enabled so the user can try again.
     */
    private fun onVerify(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            findViewById<TextView>(R.id.getCard).isEnabled = false
            timeCounter = TimeCounter(this, TIME_COUNT_SEND_VERIFICATION_CODE, 1000)
            timeCounter?.start()
        } else {
            findViewById<TextView>(R.id.getCard).isEnabled = true
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgDisplay -> {
                if (!isChecked) {
                    // Shows the password as visible text and switches the icon to the "show"
                    // image; the else branch restores masked text input.
                    findViewById<EditText>(R.id.etPassword).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    findViewById<ImageView>(R.id.imgDisplay).setImageResource(R.mipmap.user_entry_common_password_show)
                    isChecked = true
                } else {
                    isChecked = false
                    findViewById<EditText>(R.id.etPassword).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    findViewById<ImageView>(R.id.imgDisplay).setImageResource(R.mipmap.user_entry_common_password_hide)
                }
                // Puts the cursor at the end of the password text after the input type changes.
                findViewById<EditText>(R.id.etPassword).setSelection(findViewById<EditText>(R.id.etPassword).text.length)
            }
            // Opens the web view with a URL built by inserting the project name string into the
            // register_protocol_url format.
            R.id.tvDeal -> ARouterUtil.navigation(this, "/web/WebViewActivity", "web_param", WebParam(String.format(getString(R.string.register_protocol_url), getString(R.string.url_project_name)), title = "服务协议"))
            R.id.btRegister -> {
                phone = findViewById<InputClearEdt>(R.id.etPhone).text.toString().trim()
                val phoneCheck = findViewById<EditText>(R.id.etValidationCode).text.toString().trim()
                password = findViewById<EditText>(R.id.etPassword).text.toString().trim()
                // Looks the push service up by route; a null service or a null push id both yield
                // "", so deviceId is never null here.
                deviceId = (ARouterUtil.navigation("/push/NotificationService") as NotificationService?)?.getPushId() ?: ""
                // Checks the phone, then the code, then the password, and shows a toast for the
                // first one that is empty. RegisterNextActivity opens only when all three are
                // present, which is why the !! on phone and password hold.
                when {
                    phone.isNullOrEmpty() -> {
                        toast(getString(R.string.hint_phone_register))
                    }
                    phoneCheck.isNullOrEmpty() -> {
                        toast(getString(R.string.toast_sms_error))
                    }
                    password.isNullOrEmpty() -> {
                        toast(getString(R.string.hint_pw_register))
                    }

                    else -> RegisterNextActivity.lunch(this, phone!!, password!!, deviceId!!, phoneCheck)
                }
            }
            R.id.getCard -> {

                // A trimmed local copy; the phone field of the activity is not updated by this
                // branch.
                val phone = findViewById<InputClearEdt>(R.id.etPhone).text.toString().trim()

                if (TextUtils.isEmpty(phone)) {
                    toast(getString(R.string.hint_phone_register))
                    return
                }

                // Rejects a non-empty number that fails isMobileNO before any request is made.
                if (!isMobileNO(phone)) {
                    toast(getString(R.string.error_regex_phone))
                    return
                }

                closeInput()
                // Disabled before the request so repeated taps do not start more requests while
                // one is pending; onVerify then decides whether it stays disabled.
                findViewById<TextView>(R.id.getCard).isEnabled = false
                verify(phone, 0b1011)
            }
        }
    }

    /**
     * Holds the activity only weakly, so a pending countdown does not keep a finished activity
     * reachable; each callback does nothing once the activity has been collected.
     */
    class TimeCounter(activity: RegisterActivity, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        private val reference: WeakReference<RegisterActivity> = WeakReference(activity)

        override fun onTick(millisUntilFinished: Long) {
            val activity = reference.get()
            if (activity != null) {
                val tvCodeFetch = activity.findViewById<TextView>(R.id.getCard)
                // Shows whole seconds left: for example, 45300 ms becomes 45 through integer
                // division and is formatted into time_count_down_fetch_code.
                tvCodeFetch.text = String.format(ResUtil.str(R.string.time_count_down_fetch_code), millisUntilFinished / 1000)
            }
        }

        /**
         * Restores the original fetch label and re-enables the button, so a new code can be
         * requested.
         */
        override fun onFinish() {
            val activity = reference.get()
            if (activity != null) {
                val tvCodeFetch = activity.findViewById<TextView>(R.id.getCard)
                tvCodeFetch.setText(R.string.fetch_verification_code)
                activity.findViewById<TextView>(R.id.getCard).isEnabled = true
            }
        }
    }


}

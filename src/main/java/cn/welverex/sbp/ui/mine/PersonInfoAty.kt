/*
 * Shows and edits the signed-in user's profile: avatar, real name, gender, phone, and a job string
 * passed in at launch. setup builds a custom top bar, wires the row click handlers, and then calls
 * refreshInfo, which fills every field from Config.userInfo. A new avatar is uploaded on a
 * background coroutine. Name and gender edits both end in changeUserInfo, which on success stores
 * the values in Config and calls refreshInfo again. Name edits come back through onActivityResult,
 * matched by CHANGE_NAME_REQUEST_CODE.
 */
package cn.welverex.sbp.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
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

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.dialog.ChangeGenderDialog
import cn.welverex.sbp.service.vm.LoginVm
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.utils.covertGender
import cn.welverex.sbp.utils.covertPhone
import cn.welverex.sbp.utils.uploadHeader

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.sbp_activity_person_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 个人信息页面
 *
 */

@Route(path = "/sbp/PersonInfoAty")
class PersonInfoAty : UploadBitmapActivity() {

    companion object {
        //接收上一个页面传递过来的岗位数据的key
        private const val JOB_KEY = "job_key"

        //修改姓名页面的请求码
        private const val CHANGE_NAME_REQUEST_CODE = 1

        fun lunch(context: Context, job: String) {
            ARouterUtil.getARouter().build("/sbp/PersonInfoAty")
                .withString(JOB_KEY, job)
                .navigation(context)
        }
    }

    /**
     * 登录vm
     */
    private val loginVm: LoginVm by lazy {
        ViewModelProviders.of(this).get(LoginVm::class.java)
    }

    private val sbpVm: SbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }

    /**
     * 岗位信息
     */
    private val job: String by lazy {
        // Falls back to an empty string when the extra is missing, so tvJob is always given a
        // non-null value.
        intent?.getStringExtra(JOB_KEY) ?: ""
    }

    override fun setup() {
        setContentView(R.layout.sbp_activity_person_info)

        //统一顶部导航栏
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.sbp_person_info)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width on a single line with an end ellipsis, so a long
        // title is truncated instead of crowding the side views.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        titleBar.setCenterView(titleView)

        val backBtn = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on every side leaves a 20dp area for the icon, which
        // FIT_XY stretches to fill.
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backBtn.layoutParams = backParams
        backBtn.scaleType = ImageView.ScaleType.FIT_XY
        backBtn.setImageResource(R.mipmap.navigation_back_white)
        backBtn.setOnClickListener { finish() }
        val padding = dp2px(10)
        backBtn.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backBtn, cn.welverex.lzm.common.R.id.left_back_icon)

        //编辑按钮暂时不用
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the color or translucent status bar setup throws, the stack trace is printed and
        // setup carries on with the rest of the screen.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backBtn, titleView, rightText, titleBar)

        //修改头像
        val result = object : PickMediaUtil.PictureResult {
            override fun cancel() {
                super.cancel()
            }

            override fun result(pathList: List<PickMediaUtil.PictureBean>) {
                // An empty selection is ignored, and only the first picked item's compressed path
                // is uploaded.
                if (pathList.isEmpty()) {
                    return
                }
                val path = pathList[0].compressPath
                // The upload runs in GlobalScope, off the main thread and independent of this
                // activity's lifecycle. The toast and refreshInfo are switched back to
                // Dispatchers.Main.immediate because they touch views.
                GlobalScope.launch {
                    val result = uploadHeader(this@PersonInfoAty, path, Config.avatar)
                    launch(Dispatchers.Main.immediate) {
                        if (result) {
                            toast("头像修改成功")
                            refreshInfo()
                        } else {
                            toast("头像上传出错，请稍后重试")
                        }
                    }
                }
            }
        }
        // Tapping the header row opens the inherited photo dialog and sends the picked images to
        // the result callback above.
        llHeader.setOnClickListener { showPhotoDialog(1, pictureResult = result) }
        //修改姓名
        llName.setOnClickListener {
            // The new name comes back in onActivityResult, keyed by CHANGE_NAME_REQUEST_CODE.
            ChangeNameAty.lunch(this, CHANGE_NAME_REQUEST_CODE)
        }
        //修改性别
        llGender.setOnClickListener {
            val tag = ChangeGenderDialog::class.java.simpleName
            //移除已存在的弹窗
            val oldDialog = supportFragmentManager.findFragmentByTag(tag) as? ChangeGenderDialog
            // Any gender dialog already attached under the same tag is removed synchronously
            // first, even after state has been saved, so repeated taps do not stack two dialogs.
            if (oldDialog != null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(oldDialog)
                transaction.commitNowAllowingStateLoss()
            }
            val dialog = ChangeGenderDialog()
            // Sends the current real name, or an empty string, along with the chosen gender value,
            // because changeUserInfo always submits both fields.
            dialog.listener = { info ->
                val name = Config.userInfo?.realname?:""
                changeUserInfo(name, info)
            }
            dialog.show(supportFragmentManager, tag)
        }

        //重新加载信息
        refreshInfo()
    }

    /**
     * 根据保存的信息刷新页面信息
     */
    fun refreshInfo() {
        val userInfo = Config.userInfo
        viewHeader.bind(userInfo?.avatar ?: "", userInfo?.realname ?: "")
        tvName.text = userInfo?.realname
        // The row is clickable only while the name is null or blank. A null userInfo or realname
        // makes the safe call yield null, and null != false is true. A name such as "Li" gives
        // false, which locks the row.
        llName.isClickable = (userInfo?.realname?.isNullOrBlank() != false)
        // The indicator icon is shown under the same null-or-blank condition that keeps the name
        // row clickable.
        ivName.visibility = if (userInfo?.realname.isNullOrBlank()) View.VISIBLE else View.GONE
        tvGender.text = userInfo?.gender.covertGender()
        tvPhone.text = userInfo?.phone.covertPhone()
        tvJob.text = job
    }

    /**
     * 修改用户信息
     */
    fun changeUserInfo(name: String, gender: Int) {
        // Only the Success state is handled; any other state produces no toast or refresh.
        sbpVm.changeUserInfo(name, gender).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // Config is updated before refreshInfo runs, so the refresh reads the saved
                    // values.
                    Config.realName = name
                    Config.gender = gender
                    toast("修改成功")
                    refreshInfo()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A canceled or failed result from any started screen is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        //处理姓名修改返回数据
        if (requestCode == CHANGE_NAME_REQUEST_CODE) {
            val changeNewName = data?.getStringExtra("change_name_key")
            // A null or blank name is dropped; past this check the value is smart-cast to a
            // non-null String.
            if (changeNewName.isNullOrBlank()) {
                return
            }
            //修改姓名
            changeUserInfo(changeNewName, Config.userInfo?.gender ?: 0)
        }

    }

}

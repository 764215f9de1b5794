/*
 * Shows a user's identity authentication images and lets them open the images full screen or start
 * authentication again. setup inflates the layout, gets UserVm and observes getIdentifyAuth(). On
 * a Success result it stores the bean in authenBean and calls updateView, which loads the first
 * image into the front view and the second into the back view. onClick reads the same authenBean,
 * so taps on the image rows do nothing before data arrives.
 */
package cn.welverex.lzm.user.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.initTitleBar
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.ui.vm.UserVm

import coil.load

import kotlinx.android.synthetic.main.activity_identify_authen.*

@Route(path = "/user/IdentifyAuthenActivity")
class IdentifyAuthenActivity : BaseActivity(), View.OnClickListener {
    // Stays null until the first Success result; onClick and updateView both do nothing while it
    // is null.
    var authenBean: IdentifyAuthenBean? = null
    private lateinit var userVm: UserVm

    override fun setup() {
        setContentView(R.layout.activity_identify_authen)
        initTitleBar(title_bar, R.string.title_activity_identify, R.color.c9)
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        // Only Success is handled, so loading or error states leave the bean and views as they
        // were; the cast throws if data is not an IdentifyAuthenBean.
        userVm.getIdentifyAuth().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    authenBean = it.data as IdentifyAuthenBean
                    updateView()
                }
            }
        })

        rl_authention_idcard_forward.setOnClickListener(this)
        rl_authention_idcard_back.setOnClickListener(this)
        btn_authention_submit.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.rl_authention_idcard_forward -> {
                authenBean?.let {
                    // Passes the whole list so the browser can also reach the back image.
                    if (!it.images.isEmpty()) {
                        val imageView = findViewById<ImageView>(R.id.iv_authention_idcard_forward)
                        ImageBrowseActivity.launch(this, imageView, it.images)
                    }
                }
            }
            R.id.rl_authention_idcard_back -> {
                authenBean?.let {
                    // The back image is index 1, so this needs at least two entries and opens the
                    // browser at position 1.
                    if (it.images.size > 1) {
                        val imageView = findViewById<ImageView>(R.id.iv_authention_idcard_back)
                        ImageBrowseActivity.launch(this, imageView, it.images, 1)
                    }
                }
            }
            R.id.btn_authention_submit -> {
                // Only on confirmation does it open the route for unauthenticated users and finish
                // this screen, so going back does not return to the old status.
                TipManager.showDialog(this, "重新认证", "确认需要重新认证吗？", "确定") { dialog, which ->
                    ARouterUtil.navigation("/user/IdentifyUnauthenActivity")
                    finish()
                }
            }
        }
    }

    private fun updateView() {
        authenBean?.let { bean ->
            val imgs = bean.images
            // One image hides the back row; two or more show it.
            ViewUtil.showView(rl_authention_idcard_back, imgs.size > 1)
            if (imgs.isNotEmpty()) {
                val imageView = findViewById<ImageView>(R.id.iv_authention_idcard_forward)
                val imageUrl = imgs[0]
                imageView.load(imageUrl)
                val textView = findViewById<TextView>(R.id.tv_tip)
                // The two-image branch below overwrites this same tv_tip text, so this text
                // remains only when there is exactly one image.
                textView.text = "拍摄/上传您的名片照\n拍摄时确保名片边框完整，图像清晰，光线均匀"
            }
            if (imgs.size > 1) {
                val imageView = findViewById<ImageView>(R.id.iv_authention_idcard_back)
                val imageUrl = imgs[1]
                imageView.load(imageUrl)
                val textView = findViewById<TextView>(R.id.tv_tip)
                textView.text = "拍摄/上传您的二代身份证照\n拍摄时确保身份证边框完整，图像清晰，光线均匀"
            }
        }
    }
}

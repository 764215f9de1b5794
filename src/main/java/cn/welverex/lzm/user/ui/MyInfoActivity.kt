/*
 * Lets the signed-in user edit their nickname and gender and replace their avatar. setup builds
 * the title bar with back, title and submit views, loads the stored CurrentUserInfo from
 * SpAccessor and fills the form. Every edit or gender pick runs updateRightStatus, which enables
 * submit only when the form is complete and differs from the stored values. Submitting, or
 * finishing an avatar upload through OssUploader, calls updateUserInfo. On success that call
 * writes the new values back into userInfo and into SpAccessor, and it closes the screen only when
 * started from submit.
 */
package cn.welverex.lzm.user.ui

import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.CurrentUserInfo
import cn.welverex.lzm.common.dialog.ExpressDialog
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.DisplayUtil
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.StringUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getGson
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.lzm.connector.R as ConnectorR
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.data.bean.KeyValueBean
import cn.welverex.lzm.user.ui.vm.UserVm
import cn.welverex.lzm.user.widget.BottomMenu
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_my_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/MyInfoActivity")
class MyInfoActivity : UploadBitmapActivity(), View.OnClickListener {
    /**
     * Holds the back, title and submit views; updateRightStatus reaches the submit view through
     * it, so it must be assigned before the first text change or gender pick.
     */
    private lateinit var topbarWrapper: QMUITopBarWrapper
    /**
     * Its selectItem is the only source of the gender key sent on submit, and its null state keeps
     * submit disabled.
     */
    private lateinit var sexMenu: BottomMenu<KeyValueBean>
    override fun setup() {
        setContentView(R.layout.activity_my_info)
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.user_title_my_info)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, on one line ending in an ellipsis, so it cannot
        // run under the side views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        myInfoTitleBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        myInfoTitleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val submitView = QMUIAlphaTextView(this)
        submitView.setTextColor(ContextCompat.getColor(this, R.color.c7))
        submitView.text = getString(R.string.user_my_info_submit)
        submitView.visibility = View.VISIBLE
        submitView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val submitParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        submitParams.addRule(RelativeLayout.CENTER_VERTICAL)
        submitView.gravity = Gravity.CENTER_VERTICAL
        // Sends the raw field text, untrimmed, even though updateRightStatus judged the trimmed
        // text. The gender key comes from sexMenu.selectItem, which is non-null whenever this
        // button is enabled.
        submitView.setOnClickListener { v ->
            val nickName = edt_userinfo_nickname.text.toString()
            var gender: Int = sexMenu.selectItem.key
            updateUserInfo(nickName, gender, true)
        }
        myInfoTitleBar.addRightView(submitView, cn.welverex.lzm.common.R.id.top_bar_right_text, submitParams)
        // If the colour lookup or the translucent call throws, the error is printed and setup
        // carries on with the default bar.
        try {
            myInfoTitleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topbarWrapper = QMUITopBarWrapper(backButton, titleView, submitView, myInfoTitleBar)
        // Submit starts disabled; the updateRightStatus call at the end of setup sets its real
        // state.
        topbarWrapper.getRightTextView().isEnabled = false
        // Throws if no user info is stored, so this screen needs a logged-in session.
        userInfo = SpAccessor.getUserInfo()!!
        sexMenu = BottomMenu<KeyValueBean>(this, LinearLayoutManager(this))
        sexMenu.setListener(object : ExpressDialog.ItemClickListener<KeyValueBean> {
            override fun onItemClick(item: KeyValueBean) {
                // Shows the picked label, then rechecks whether submit should be enabled.
                tv_userinfo_sex!!.text = item.value
                updateRightStatus()
            }
        })
        var keyItemBeans = ArrayList<KeyValueBean>()
        // Keys 1 and 2 are the gender values sent to the server and compared with userInfo.gender.
        keyItemBeans.add(KeyValueBean(1, "男士"))
        keyItemBeans.add(KeyValueBean(2, "女士"))
        sexMenu.setItems(keyItemBeans)
        sexMenu.setTitle("性别")

        // The cursor stays hidden until the field is tapped; the nickname branch of onClick turns
        // it back on.
        edt_userinfo_nickname!!.isCursorVisible = false
        // This watcher is registered before showUserInfo, so the setText there also triggers
        // updateRightStatus. That is why topbarWrapper and sexMenu are assigned before this point.
        edt_userinfo_nickname!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateRightStatus()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        tv_userinfo_sex.setOnClickListener(this)
        edt_userinfo_nickname.setOnClickListener(this)
        iv_avatar.setOnClickListener(this)
        showUserInfo()
        updateRightStatus()
    }

    override fun onDestroy() {
        sexMenu.onDestory()
        super.onDestroy()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens the gender menu anchored to the tapped view, offset by the ll_height130
            // dimension.
            R.id.tv_userinfo_sex -> sexMenu.show(v, DisplayUtil.getResDimen(this, R.dimen.ll_height130))
            R.id.vi_userinfo_sex -> sexMenu.show(v, DisplayUtil.getResDimen(this, R.dimen.ll_height130))
            R.id.edt_userinfo_nickname -> edt_userinfo_nickname!!.isCursorVisible = true
            R.id.iv_avatar -> showPhotoDialog(1, null, object : PickMediaUtil.PictureResult {
                override fun result(pathList: List<PickMediaUtil.PictureBean>) {
                    val fileInfos: MutableList<FileInfo> = ArrayList(pathList.size)
                    var compressFilePathList: MutableList<String>
                    compressFilePathList = ArrayList(pathList.size)
                    for (bean in pathList) {
                        compressFilePathList.add(bean.compressPath)
                    }
                    // Remote folder for the avatar, keyed by the stored phone number.
                    val path = "business/usr/avatar/" + SpAccessor.getUserPhone()
                    // With no compressed paths, the upload is skipped and the same success toast
                    // and save run directly.
                    if (compressFilePathList.isEmpty()) {
                        GlobalScope.launch(Dispatchers.Main) {
                            iv_avatar!!.post {
                                TipManager.showToast(this@MyInfoActivity, ResUtil.str(R.string.avatar_upload_success))
                                imgPath = null
                                // Gender is rebuilt from the label shown on screen. An empty label
                                // gives 1, a label starting with 男 gives 1, and anything else
                                // gives 2, so 女士 gives 2. exit is false, so the screen stays open
                                // after saving.
                                updateUserInfo(edt_userinfo_nickname!!.text.toString(), if (TextUtils.isEmpty(tv_userinfo_sex.text.toString())) 1 else if (tv_userinfo_sex!!.text.toString().startsWith("男")) 1 else 2, false)
                            }
                        }
                    } else {
                        for (d in compressFilePathList)
                            fileInfos.add(FileInfo(d, path, false))
                        // first flag: upload failed, second flag: upload finished
                        OssUploader.upload(this@MyInfoActivity, fileInfos) { failed, finished, _, _, _, _, _, _, resUrls ->
                            if (failed) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    iv_avatar!!.post {
                                        toast("上传失败")
                                    }
                                }
                                // Runs alongside the posted toast, so a failed upload shows both a
                                // toast and a tip dialog.
                                TipManager.showDialog(this@MyInfoActivity, this@MyInfoActivity.getString(ConnectorR.string.dialog_tip_title), getString(ConnectorR.string.compress_failed))
                            } else if (finished) {
                                val uploadedImg = resUrls.joinToString(",")
                                GlobalScope.launch(Dispatchers.Main) {
                                    iv_avatar!!.post {
                                        TipManager.showToast(this@MyInfoActivity, ResUtil.str(R.string.avatar_upload_success))
                                        imgPath = null
                                        updateUserInfo(edt_userinfo_nickname!!.text.toString(), if (TextUtils.isEmpty(tv_userinfo_sex.text.toString())) 1 else if (tv_userinfo_sex!!.text.toString().startsWith("男")) 1 else 2, false)
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    private fun showUserInfo() {
        // Both the avatar and the phone come from the stored userInfo. showPhoneNumber formats the
        // number before display.
        iv_avatar.loadHeadImg(userInfo.avatar)
        tv_userinfo_phone.text = StringUtil.showPhoneNumber(userInfo.phone)
        // Gender is preselected only when the stored label is non-empty. Otherwise selectItem
        // keeps its initial value and submit stays disabled until the user picks one.
        if (!TextUtils.isEmpty(userInfo.genderStr)) {
            sexMenu.selectItem = (KeyValueBean(userInfo.gender, userInfo.genderStr))
            tv_userinfo_sex.text = userInfo.genderStr
        }
        // Fires the text watcher, which runs updateRightStatus with the stored nickname.
        edt_userinfo_nickname.setText(userInfo.nickname)
    }

    /**
     * Loaded once in setup; updateUserInfo changes it in place after each successful save.
     */
    private lateinit var userInfo: CurrentUserInfo
    /**
     * Trims the nickname and sets the submit state. It has three outcomes: grey and disabled when
     * incomplete, disabled with its colour left alone when nothing changed, and highlighted and
     * enabled when there is a change.
     */
    private fun updateRightStatus() {
        val sb = edt_userinfo_nickname!!.text.toString()
        var strTrim = ""
        var i = 0
        var len = sb.length - 1
        var st = 0
        // Trims every char at or below 0x20 from both ends. While st is 0, i moves past leading
        // blanks; once st is 1, len moves back over trailing blanks. For "  ab ", i stops at 2 and
        // len at 3, giving "ab".
        while (i <= len) {
            val index = if (st == 0) i else len
            val char = sb[index].toInt() <= 0x20
            if (st == 0) {
                if (!char) {
                    st = 1
                } else {
                    i++
                }
            } else {
                if (!char) {
                    break
                }
                len--
            }
        }
        // For all-blank text such as "   ", i passes len and the result is empty. For empty text,
        // len is -1 and subSequence(0, 0) is empty.
        strTrim = sb.subSequence(i, len + 1).toString()
        val nickname = strTrim
        if (TextUtils.isEmpty(nickname) || sexMenu.selectItem == null) {
            topbarWrapper.getRightTextView().setTextColor(ResUtil.color(R.color.c6))
            topbarWrapper.getRightTextView().isEnabled = false
        } else if (nickname == userInfo.nickname && userInfo.gender == sexMenu.selectItem.key) {
            topbarWrapper.getRightTextView().isEnabled = false
        } else {
            topbarWrapper.getRightTextView().setTextColor(ResUtil.color(R.color.c1))
            topbarWrapper.getRightTextView().isEnabled = true
        }
    }

    private lateinit var userVm: UserVm
    /**
     * Cleared after each avatar upload; it is not set anywhere else in this class.
     */
    private var imgPath: String? = null

    /**
     * 更新修改用户信息
     */
    fun updateUserInfo(nickName: String, gender: Int, exit: Boolean) {
        // Both fields go as strings; BodyBuilder turns the map into the request body.
        val map: MutableMap<String, String> = HashMap()
        map["nickname"] = nickName
        map["gender"] = "$gender"
        // Each call adds a new observer tied to this activity's lifecycle. Loading and Failure are
        // ignored, so a failed save leaves the form and the stored data as they were.
        userVm.updateUserInfo(BodyBuilder.build(map)).observe(this, Observer { o ->
            when (o!!.state) {
                ResourceState.Loading -> {
                }
                ResourceState.Failure -> {
                }
                ResourceState.Success -> {
                    // The sent values are copied into userInfo, so the next updateRightStatus
                    // treats them as unchanged.
                    userInfo.nickname = nickName
                    userInfo.gender = gender
                    // Reloads the avatar from userInfo.avatar, which this method does not change.
                    iv_avatar.loadHeadImg(userInfo.avatar)
                    // Saves the updated userInfo as JSON under user_info, where
                    // SpAccessor.getUserInfo reads it on the next setup.
                    SpAccessor.put("user_info", getGson().toJson(userInfo))
                    toast("信息修改成功")
                    if (exit)
                        finish()
                }
            }
        })
    }
}

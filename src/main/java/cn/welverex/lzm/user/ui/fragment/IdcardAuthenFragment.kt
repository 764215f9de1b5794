package cn.welverex.lzm.user.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.ViewPictureActivity
import coil.load
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class IdcardAuthenFragment : BaseAuthentionFragment() {

    var ivAuthentionIdcardBack: ImageView? = null
    var rlAuthentionIdcardBack: RelativeLayout? = null

    override fun getLayoutId(): Int = R.layout.user_fragment_base_authention

    override fun initView(view: View) {
        authType = "1"
        ivAuthentionIdcardForward = view.findViewById(R.id.iv_authention_idcard_forward)
        rlAuthentionIdcardForward = view.findViewById(R.id.rl_authention_idcard_forward)

        ivAuthentionIdcardBack = view.findViewById(R.id.iv_authention_idcard_back)
        rlAuthentionIdcardBack = view.findViewById(R.id.rl_authention_idcard_back)
        rlAuthentionIdcardBack!!.setOnClickListener {
            if (imgPathBack.isNullOrEmpty()) {
                getPicture(it.id)
            } else {
                ViewPictureActivity.lunch(this, imgPathBack, 817)
            }
        }

        btnAuthentionSubmit = view.findViewById(R.id.btn_authention_submit)
        btnAuthentionSubmit!!.setOnClickListener { onSubmit(imgPathDefault, imgPathBack) }

        setBackwardImg()
        updateStatus()
    }

    override fun onReUpload() {
        super.onReUpload()
        ivAuthentionIdcardBack?.setImageResource(0)
    }

    override fun updateStatus() {
        btnAuthentionSubmit?.isEnabled = imgPathDefault.isNullOrEmpty().not() && imgPathBack.isNullOrEmpty().not()
    }

    override fun setBackwardImg() {
        if (imgPathBack.isNullOrEmpty()) {
            ivAuthentionIdcardBack!!.setImageResource(R.mipmap.user_info_authention_idcard_back)
        } else {
            ivAuthentionIdcardBack?.load(File(imgPathBack!!))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteImg(message: BaseEvent<Int?>?) {
        if (message == null) return
        if ("user/viewPictureActionDeleteImg" != message.action) return
        when (message.data) {
            817 -> {
                imgPathBack = ""; setBackwardImg()
            }
            else -> {
                imgPathDefault = ""; setForwardImg()
            }
        }
        updateStatus()
    }

    override fun useEvent(): Boolean = true

    companion object {

        fun newInstance(): IdcardAuthenFragment = IdcardAuthenFragment()
    }
}

package cn.welverex.lzm.user.ui.fragment

import android.view.View
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.user.R
import coil.load
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BizAuthenFragment : BaseAuthentionFragment() {

    override fun getLayoutId(): Int = R.layout.user_fragment_biz_authen

    override fun initView(view: View) {
        authType = "2"
        ivAuthentionIdcardForward = view.findViewById(R.id.iv_authention_idcard_forward)
        rlAuthentionIdcardForward = view.findViewById(R.id.rl_authention_idcard_forward)
        btnAuthentionSubmit = view.findViewById(R.id.btn_authention_submit)

        btnAuthentionSubmit!!.setOnClickListener { onSubmit(imgPathDefault) }
        updateStatus()
    }

    override fun updateStatus() {
        btnAuthentionSubmit?.isEnabled = imgPathDefault.isNullOrEmpty().not()
    }

    override fun setForwardImg() {
        if (imgPathDefault.isNullOrEmpty()) {
            ivAuthentionIdcardForward!!.setImageResource(R.mipmap.user_info_identify_biz_card_img)
        } else {
            ivAuthentionIdcardForward?.load(File(imgPathDefault!!))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteImg(message: BaseEvent<Int?>?) {
        if (message == null) return
        if ("user/viewPictureActionDeleteImg" != message.action) return
        imgPathDefault = ""
        setForwardImg()
        updateStatus()
    }

    override fun useEvent(): Boolean = true

    companion object {

        fun newInstance(): BizAuthenFragment = BizAuthenFragment()
    }
}

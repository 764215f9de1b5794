/*
 * Bottom-sheet dialog that shares a visitor invitation to WeChat, hands saving off to the host, or
 * cancels, and each button dismisses the dialog after acting. The invitation id comes in through
 * show() and is carried across recreation in the saved-state bundle. It is appended to a share
 * page URL built from the active server address.
 */
package cn.welverex.lzm.user.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.data.model.ServerAddressModel
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.user.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class InviteShareDialog: MyBottomDialog() {

    /**
     * Invoked by the save button just before dismissal; when null, that button only closes the
     * dialog.
     */
    var onSave: (() -> Unit)? = null
    /**
     * Stays 0 unless the id-taking show() sets it or a saved state restores it.
     */
    private var inviteId: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.user_dialog_invite_share
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the id after recreation; on first creation the bundle is null and the value set
        // by show() is kept.
        savedInstanceState?.let { inviteId = it.getInt("invite_id") }
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<TextView>(R.id.tvWx).setOnClickListener {
            shareWechat()
            dismissAllowingStateLoss()}
        requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener { onSave?.invoke()
            dismissAllowingStateLoss()}
    }

    private fun shareWechat(){
        // For example, id 42 gives the active address url followed by
        // /oa/shareBlock/invitation.html?invitationId=42.
        val shareBoard = UMWeb(ServerAddressModel().getActiveAddress().url+"/oa/shareBlock/invitation.html?invitationId="+inviteId)
        val imageUrl = UMImage(requireActivity(),cn.welverex.lzm.connector.R.mipmap.ic_logo)
        shareBoard.title = "【楼掌门】访客通行证"
        shareBoard.description = "您可以凭借二维码通行"
        shareBoard.setThumb(imageUrl)

        // Every callback body is empty, so the share outcome, including errors and cancellation,
        // is ignored.
        ShareAction(requireActivity()).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(shareBoard).setCallback(object :UMShareListener{
            override fun onStart(p0: SHARE_MEDIA?) {
            }
            override fun onResult(p0: SHARE_MEDIA?) {
            }
            override fun onCancel(p0: SHARE_MEDIA?) {
            }
            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
            }

        }).share()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("invite_id", inviteId)
    }

    /**
     * Sets the id before showing so that it is in place when the view is created and the share
     * link is built.
     */
    fun show(manager: FragmentManager, tag: String?, inviteId:Int) {
        this.inviteId=inviteId
        super.show(manager, tag)
    }
}

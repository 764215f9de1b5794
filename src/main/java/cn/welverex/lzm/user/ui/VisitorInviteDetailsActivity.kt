/*
 * Shows the details of one visitor invitation. The integer id arrives as an intent extra and is
 * loaded through UserVm, which fills the info text, the address and a QR code built from the
 * invitation's code string. A StatusLayout starts in loading and switches to content or error
 * according to the observed resource state. Only a successful load adds the share icon, which
 * opens InviteShareDialog. That dialog's save callback renders the content view to a bitmap and
 * inserts it into the media store, requesting external-storage write permission first when it is
 * missing.
 */
package cn.welverex.lzm.user.ui

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.MediaStore
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.CodeCreator
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.initTitleBar
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.dialog.InviteShareDialog
import cn.welverex.lzm.user.ui.vm.UserVm

import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.user_activity_visitor_invite_details.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

@Route(path = "/user/VisitorInviteDetailsActivity")
class VisitorInviteDetailsActivity : BaseActivity() {
    private lateinit var userVm: UserVm

    /**
     * Read from the launch intent in setup; 0 is treated as missing.
     */
    private var invitationId = 0
    private lateinit var topBar: QMUITopBarWrapper

    override fun setup() {
        setContentView(R.layout.user_activity_visitor_invite_details)

        topBar = initTitleBar(titleBar, R.string.user_invitation_record_details, bgColorRes = R.color.c9)

        invitationId = intent.getIntExtra(INVITATION_ID, 0)
        // getIntExtra yields 0 when the extra is absent, so a missing id ends the activity; the
        // return keeps the view model and loadData from ever running.
        if (invitationId == 0) {
            finish()
            toast("数据出错，请稍后重试")
            return
        }

        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        // Registers the scroll view, loading and failure views so later state assignments swap
        // which one is visible; loading is shown until the observer reports.
        slServices.apply {
            setContentViewResId(R.id.scrollView)
                    .setLoadingViewResId(R.id.rlLoading)
                    .setErrorViewResId(R.id.rlLoadFailure)
                    .initWithState(StatusLayout.STATE_LOADING)

        }

        loadData()
    }

    private fun setTitleBar() {
        // Called only from the success branch, so the share icon never appears before the details
        // have loaded.
        topBar.replaceRightText2Image(this, R.drawable.ec_svg_share.toDrawable(this, R.color.c12)) {
            showShareDialog()
        }
    }

    private fun showShareDialog() {
        val tag = InviteShareDialog::class.java.simpleName
        // A previous dialog under the same tag is removed synchronously before a new one is shown,
        // so two share dialogs do not stack; allowing state loss lets this run after state was
        // saved.
        supportFragmentManager.findFragmentByTag(tag)?.let {
            if (it is InviteShareDialog) {
                val transaction = this.supportFragmentManager.beginTransaction()
                transaction.remove(it)
                transaction.commitNowAllowingStateLoss()
            }
        }
        val dialog = InviteShareDialog()
        dialog.onSave = {
            savePic()
        }
        dialog.show(this.supportFragmentManager, tag, invitationId)
    }

    private fun loadData() {
        userVm.getInvitationDetails(invitationId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // A virtualType of 1 picks the company template; any other value, or null
                    // data, picks the apartment template, and a null arriveTime formats as time 0.
                    val info = getString(
                            if (it.data?.virtualType != 1) R.string.user_invitation_record_apartment_details_info else R.string.user_invitation_record_company_details_info,
                            TimeUtil.formatDateYMD(it.data?.arriveTime ?: 0L),
                            it.data?.companyName,
                            it.data?.userName,
                            it.data?.invitorPhone
                    )
                    tvInfo.text = info

                    tvAddr.text = it.data?.buildingName

                    // isNullOrEmpty is true for null data or a null code, so either case shows the
                    // error image.
                    if (!it.data?.qrcode.isNullOrEmpty()) {

                        val qrCodeBitmap = CodeCreator.createQRCode(
                                it.data?.qrcode,
                                dp2px(400), dp2px(400),
                                null
                        )
                        ivQrCode.setImageBitmap(qrCodeBitmap)
                    } else {
                        ivQrCode.setImageResource(R.mipmap.user_qrcode_error)
                    }

                    tvValidTime.text = getString(
                            R.string.user_invitation_record_details_valid_time,
                            TimeUtil.formatDateYMD(it.data?.arriveTime ?: 0L))
                    setTitleBar()

                    slServices.state = StatusLayout.STATE_CONTENT
                }
                // Only Success and Failure are handled; any other state leaves the layout as it
                // is.
                ResourceState.Failure -> {
                    slServices.state = StatusLayout.STATE_ERROR
                }
            }

        })
    }

    /**
     * EasyPermissions calls this again once every permission for the request code is granted;
     * hasPermission is then true, so nothing more happens here.
     */
    @AfterPermissionGranted(REQUEST_STORAGE_PERMISSION_CODE)
    override fun requestPermissions() {
        if (!hasPermission()) {
            EasyPermissions.requestPermissions(this, "保存邀请图片需要使用外部存储", REQUEST_STORAGE_PERMISSION_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun hasPermission() = EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Retries the save that was interrupted by the permission request.
        savePic()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        toast("权限被拒绝，无法保存图片")
    }

    private fun savePic() {
        val bitmap = viewToBitmap(clContent)

        if (!hasPermission()) {
            requestPermissions()
            return
        }

        // Title and description both embed the id, for example id 42 gives the same suffix _42 on
        // each.
        MediaStore.Images.Media.insertImage(contentResolver, bitmap, "访客邀请_${invitationId}", "访客邀请_$invitationId")
        toast("保存成功")

    }

    // Renders the given view into a bitmap of the same size
    private fun viewToBitmap(v: View): Bitmap {
        // The view must already be laid out, because createBitmap throws when width or height is
        // 0.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_4444)
        v.draw(Canvas(bitmap))
        return bitmap
    }

    companion object {

        private const val REQUEST_STORAGE_PERMISSION_CODE = 12001

        private const val INVITATION_ID = "invitationId"
        /**
         * Navigates to the route declared on this class, storing the id under the same key that
         * setup reads.
         */
        fun lunch(activity: Activity, invitationId: Int) {
            val postcard = ARouterUtil.getARouter().build("/user/VisitorInviteDetailsActivity")
            postcard.withInt(INVITATION_ID, invitationId)
            postcard.navigation(activity)
        }
    }
}

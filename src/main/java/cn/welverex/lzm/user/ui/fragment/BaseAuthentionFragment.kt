/*
 * Base fragment for identity-card authentication screens: subclasses supply the layout, bind their
 * own views and may override the image and status hooks. onCreateView binds the front-card image,
 * its container and the submit button, then wires the container so a tap either opens the picker
 * (no image yet) or opens ViewPictureActivity with the chosen path. Picked paths are kept in
 * imgPathDefault and imgPathBack; onSubmit uploads the non-null ones through OssUploader, and
 * commitContent sends the joined URLs with authType through UserVm, closing the screen on success
 * or offering a retry dialog on failure.
 */
package cn.welverex.lzm.user.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.UploadBitmapFragment
import cn.welverex.lzm.connector.user.OnUserAuthListener
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.ViewPictureActivity
import cn.welverex.lzm.user.ui.vm.UserVm

import coil.load

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BaseAuthentionFragment : UploadBitmapFragment() {
    //认证类型
    open var authType: String? = null
    /**
     * Called after the three base views are bound but before the click listener and default image
     * are set, so subclasses bind their extra views here.
     */
    abstract fun initView(view: View)
    /**
     * Local path of the chosen front image; null or empty means none is chosen, so a tap opens the
     * picker and setForwardImg shows the placeholder.
     */
    var imgPathDefault: String? = null
    /**
     * Set by getPicture for any view id other than the front container.
     */
    var imgPathBack: String? = null
    //默认身份证正面
    var ivAuthentionIdcardForward: ImageView? = null
    var rlAuthentionIdcardForward: RelativeLayout? = null
    //提交按钮
    var btnAuthentionSubmit: Button? = null
    var loadingDialog: LoadingDialog? = null
    //ViewModel
    private lateinit var userVm: UserVm

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        ivAuthentionIdcardForward = view.findViewById<ImageView>(R.id.iv_authention_idcard_forward)
        rlAuthentionIdcardForward = view.findViewById<RelativeLayout>(R.id.rl_authention_idcard_forward)
        btnAuthentionSubmit = view.findViewById<Button>(R.id.btn_authention_submit)
        initView(view)
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        // The clicked view's id is passed on, so getPicture can tell the front container from
        // other views by R.id.rl_authention_idcard_forward.
        rlAuthentionIdcardForward?.setOnClickListener { v ->
            if (TextUtils.isEmpty(imgPathDefault))
                getPicture(v.id)
            else
                ViewPictureActivity.lunch(this, imgPathDefault, REQUEST_VIEW_CODE)
        }
        // Built here because it needs the fragment's context and resources.
        loadingDialog = LoadingDialog(context, resources.getString(R.string.uploading_property))

        setForwardImg()
        return view
    }

    override fun setup() {

    }

    abstract fun getLayoutId(): Int

    protected open fun onSubmit(vararg imgs: String?) {
        if (context == null)
            return
        // Nulls are dropped before uploading, e.g. onSubmit(front, null) uploads only the front
        // image.
        val imgs = imgs.toList().filterNotNull()
        if (imgs.isEmpty()) return
        //按钮置为不可用
        btnAuthentionSubmit?.isEnabled = false
        //显示加载中
        loadingDialog?.show()

        val activity = requireActivity()
        if (imgs.isEmpty()) {
            GlobalScope.launch(Dispatchers.Main) { commitContent("") }
        } else {
            val fileInfos = imgs.map { FileInfo(it, "business/user/users/authInfo", true) }
            // The callback receives progress values too; only compressFailed and ossUploadState
            // are acted on, and any other call does nothing.
            OssUploader.upload(activity, fileInfos) { compressFailed, ossUploadState, uploadState, progressObservable, totalProgress, cProgress, cTotal, uploadCount, resUrls ->
                if (compressFailed) {
                    //显示失败
                    GlobalScope.launch(Dispatchers.Main) {
                        //按钮置为可用
                        btnAuthentionSubmit?.isEnabled = true
                        loadingDialog?.close()
                        // Runs after the button is re-enabled, so a subclass can recompute the
                        // button state from the current paths.
                        updateStatus()
                    }
                    //显示压缩失败提示
                    TipManager.showDialog(activity, activity.getString(cn.welverex.lzm.connector.R.string.dialog_tip_title), activity.getString(cn.welverex.lzm.connector.R.string.compress_failed))
                } else if (ossUploadState) {
                    //上传成功，提交内容
                    GlobalScope.launch(Dispatchers.Main) {
                        // URLs are joined in the order the uploader returns them, e.g. two URLs a
                        // and b become "a,b".
                        val imgPath = resUrls.joinToString(",")
                        commitContent(imgPath)
                    }
                }
            }
        }
    }

    protected fun commitContent(uploadedImg: String) {
        GlobalScope.launch(Dispatchers.Main) {
            // With no authType the dialog is closed and no request is sent.
            if (authType.isNullOrEmpty()) {
                loadingDialog?.close()
                return@launch//类型出错
            } else {
                var userVm = userVm
                // If no listener is found it stays null, and a successful request only finishes
                // the activity.
                var authListener = ARouterUtil.navigation("/discovery/UserAuthListener") as OnUserAuthListener?
                userVm.identifyAuth(authType!!, uploadedImg).observe(this@BaseAuthentionFragment, Observer {
                    when (it.state) {
                        // Closes the dialog, shows the toast, finishes the activity and then
                        // reports success to the listener.
                        ResourceState.Success -> {
                            loadingDialog?.close()
                            toast(getString(R.string.tip_identify_success))
                            activity?.finish()
                            authListener?.onAuth(true)
                            return@Observer
                        }
                        ResourceState.Failure -> {
                                // Re-enables submit and closes the dialog; in the dialog, the
                                // re-upload choice only dismisses it and keeps the chosen paths,
                                // while cancel finishes the activity.
                                updateStatus()
                                btnAuthentionSubmit?.isEnabled = true
                                loadingDialog?.close()
                            //显示对话框
                            TipManager.showDialog(requireActivity(), "提示", "身份证不符合要求，请重新上传", "重新上传", DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                            }, "取消", DialogInterface.OnClickListener { dialog, which ->
                                activity?.finish()
                            })
                            return@Observer
                        }
                        else -> {
                        }
                    }
                })
            }
        }
    }

    /**
     * Clears both paths and empties the front image with resource 0 rather than showing the
     * placeholder.
     */
    open fun onReUpload() {
        imgPathDefault = null
        imgPathBack = null
        ivAuthentionIdcardForward?.setImageResource(0)

    }

    /**
     * 设置正面图片
     */
    protected open fun setForwardImg() {
        // A null or empty path shows the bundled front-card placeholder; otherwise the local file
        // is loaded with Coil.
        if (imgPathDefault.isNullOrEmpty()) {
            //默认身份证正面
            ivAuthentionIdcardForward?.setImageResource(R.mipmap.user_info_authention_idcard_front)
        } else
            ivAuthentionIdcardForward?.load(File(imgPathDefault!!))
    }

    /**
     * 设置反面图片
     */
    protected open fun setBackwardImg() {}

    protected open fun updateStatus() {}

    protected open fun getPicture(viewId: Int) {
        showPhotoDialog(1, null, object : PickMediaUtil.PictureResult {
            override fun cancel() {
                super.cancel()
            }

            // Only the first entry of pathList is read, and its compressed path is kept, not the
            // original.
            override fun result(pathList: List<PickMediaUtil.PictureBean>) {
                //保存图片路径
                if (viewId == R.id.rl_authention_idcard_forward) {
                    imgPathDefault = pathList[0].compressPath
                    setForwardImg()
                    // updateStatus runs after the preview is refreshed, for both the front and the
                    // other view.
                    updateStatus()
                } else {
                    imgPathBack = pathList[0].compressPath
                    setBackwardImg()
                    updateStatus()
                }
            }
        })
    }

    companion object {
        /**
         * Request code passed to ViewPictureActivity when the front image is tapped after one is
         * chosen.
         */
        const val REQUEST_VIEW_CODE: Int = 816
        const val REQUEST_VIEW_CODE_BACK: Int = 817
        private const val KEY_UPLOADIMG = "business/user/users/authInfo/%s/%s"
    }
}

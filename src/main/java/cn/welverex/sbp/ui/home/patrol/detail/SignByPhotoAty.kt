/*
 * Activity that takes one camera photo for a patrol sign-in and returns its URL to the caller.
 * setup removes any leftover SignByPhotoDialog and shows a new one. Confirming it opens the
 * camera, while dismissing it or cancelling the camera finishes with RESULT_CANCELED. With a
 * network, the first photo is watermarked and uploaded, and the new URL is returned under
 * PHOTO_RESULT_KEY. Without one, the local compressed path is returned instead. The running upload
 * is kept in uploadJob so a newer photo or onDestroy can cancel it.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.utils.uploadAndWaterMark

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Route(path = "/sbp/SignByPhotoAty")
class SignByPhotoAty : UploadBitmapActivity() {

    companion object {

        /**
         * Opens this screen through its ARouter path so the result comes back to the activity with
         * requestCode.
         */
        fun lunch(activity: Activity, requestCode: Int = PHOTO_RESULT_CODE) {
            ARouterUtil.getARouter().build("/sbp/SignByPhotoAty")
                .navigation(activity, requestCode)
        }

        /**
         * completion resolves the route's destination class so an explicit Intent can be started
         * from the fragment, which then receives the result in its own onActivityResult.
         */
        fun lunch(fragment: Fragment, requestCode: Int = PHOTO_RESULT_CODE) {
            val postcard = ARouterUtil.getARouter().build("/sbp/SignByPhotoAty")
            LogisticsCenter.completion(postcard)
            fragment.startActivityForResult(
                Intent(fragment.context, postcard.destination),
                requestCode
            )
        }

        const val PHOTO_RESULT_CODE = 0x30
        const val PHOTO_RESULT_KEY = "photo_result_key"
    }

    /**
     * Launched in GlobalScope, so it is not tied to this activity and must be cancelled by hand.
     */
    private var uploadJob: Job? = null

    private val sbpVm: SbpVm by lazy { Config.createSbpVm(this) }
    /**
     * Not cancelable, so the user cannot close it while an upload is running.
     */
    private val loadDialog: LoadingDialog by lazy {
        LoadingDialog(this, "上传数据中，请稍等").apply {
            setCancel(false)
        }
    }

    /**
     * Shared exit for back press, dialog dismiss and camera cancel, with an empty Intent.
     */
    private fun sendEndFinishIntent() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * super is not called, so the only back behaviour is finishing with RESULT_CANCELED.
     */
    override fun onBackPressed() {
        sendEndFinishIntent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the enter animation applies to this activity.
        overridePendingTransition(R.anim.guide_ani_enter, 0)
        super.onCreate(savedInstanceState)
    }

    override fun setup() {
        //拍照回调
        val uploadCallback = object : PickMediaUtil.PictureResult {
            override fun result(pathList: List<PickMediaUtil.PictureBean>) {
                // Only the first picture is used; an empty list does nothing and the loading
                // dialog is never shown.
                pathList.firstOrNull()?.apply {
                    //旧的签到图片的url地址
                    val oldUrl = this.compressPath
                    //取消上次job
                    uploadJob?.cancel()
                    loadDialog.show()
                    if (AppUtils.isNetworkConnected(this@SignByPhotoAty)) {
                        // Main.immediate starts the coroutine right away when already on the main
                        // thread, so the upload begins without another dispatch.
                        uploadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
                            //上传水印和单张图片，产生新的图片url
                            val (isSuccess, newUrl) = uploadAndWaterMark(
                                listOf(oldUrl),
                                this@SignByPhotoAty,
                                sbpVm,
                                this@SignByPhotoAty
                            )
                            // Closed on both outcomes; when isSuccess is false no result is set
                            // and the activity stays open for another try.
                            loadDialog.close()
                            //上传成功 新的图片url
                            if (isSuccess) {
                                val intent = Intent()
                                intent.putExtra(PHOTO_RESULT_KEY, newUrl)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        }
                    } else {
                        //如果无网络，直接返回本地旧图片url
                        loadDialog.close()
                        // Offline path: the local file path is returned as the photo URL without
                        // uploading.
                        Intent().apply {
                            putExtra(PHOTO_RESULT_KEY, oldUrl)
                            setResult(Activity.RESULT_OK, this)
                            finish()
                        }
                    }

                }
            }

            // Cancelling the camera ends the whole screen rather than returning to the dialog.
            override fun cancel() {
                super.cancel()
                sendEndFinishIntent()
            }
        }


        // Removes a SignByPhotoDialog left under the same tag, for example after the activity is
        // recreated, so only one is shown. The commit runs synchronously and is allowed even after
        // state is saved.
        val tag = SignByPhotoDialog::class.java.simpleName
        (supportFragmentManager.findFragmentByTag(tag)
            ?.takeIf { it is SignByPhotoDialog } as? DialogFragment)?.run {
            supportFragmentManager.beginTransaction().apply {
                remove(this@run)
            }.commitNowAllowingStateLoss()
        }
        // Closing the dialog without confirming finishes the activity as cancelled.
        SignByPhotoDialog().apply {
            this.dismissListener = {
                sendEndFinishIntent()
            }
            this.confirmListener = View.OnClickListener {
                pickMediaUtil.getPhoto(
                    this@SignByPhotoAty,
                    PickMediaUtil.PickMediaBean(
                        PickMediaUtil.PictureAction.CAMERA,
                        pictureResult = uploadCallback
                    )
                )
            }
            show(supportFragmentManager, tag)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops an upload still running, so its callback does not close the dialog or finish a
        // destroyed activity.
        uploadJob?.cancel()
    }

}

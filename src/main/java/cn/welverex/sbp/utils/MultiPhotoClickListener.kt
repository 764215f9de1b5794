package cn.welverex.sbp.utils

import android.view.View

import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Click handler that uploads the compressed paths of the photos in photoView, then hands the
 * result to submit; submit receives null both when there are no photos and when the upload
 * finishes.
 */
class MultiPhotoClickListener<T : Any>(val activity: UploadBitmapActivity,
                                       private val photoView: MultiPhotoView,
                                       private val submit: (T?) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        val job = activity.job
        // Cancelling the previous job first means a repeated click drops the earlier run instead
        // of starting a second upload alongside it.
        job?.cancel()
        // Main.immediate runs showLoading right away when the click already arrives on the main
        // thread; the job is stored on activity so the next click can cancel it.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            activity.showLoading()

            val compressPaths = photoView.photoList.map { it.compressPath }
            if (compressPaths.isEmpty()) {
                GlobalScope.launch(Dispatchers.Main) {
                    submit.invoke(null)
                }
            } else {
                val infos = compressPaths.map { FileInfo(it, "business/sbp", true) }
                OssUploader.upload(activity, infos) { failed, finished, _, _, _, _, _, _, _ ->
                    // A finished upload submits null; a failed one shows the failure toast and
                    // dismisses the loading dialog.
                    if (!failed) {
                        if (finished) submit.invoke(null)
                    } else {
                        GlobalScope.launch(Dispatchers.Main) {
                            activity.toast("图片上传失败")
                            activity.disLoading()
                        }
                    }
                }
            }
        }.also { activity.job = it }
    }
}

/*
 * Uploads the photos shown in a MultiPhotoView when clicked, then passes the resulting URLs to a
 * suspend submit callback. activity owns the job, the loading state and the upload, while
 * setupActivity gets the toast, loses its loading state and is finished. That happens only after
 * an empty list or a successful upload. On failure it stays open and shows a dialog.
 */
package cn.welverex.sbp.utils

import android.view.View
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import cn.welverex.lzm.connector.R as connectorR

class PhotoViewClickListener(private val activity: UploadBitmapActivity,
                             private val viewPhoto: MultiPhotoView,
                             private val setupActivity: UploadBitmapActivity,
                             private val submit: suspend (String) -> Unit,
                             private val successMsg: String,
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Cancels the earlier coroutine before the new one is stored, so repeated clicks keep one
        // job.
        activity.getJob()?.cancel()
        // Main.immediate runs showLoading at once when the click already arrives on the main
        // thread.
        activity.setJob(GlobalScope.launch(Dispatchers.Main.immediate) {
            activity.showLoading()
            val paths = viewPhoto.photoList.map { it.compressPath } //本地图片地址
            // With no photos, submit gets an empty string and the screen closes without any
            // upload.
            if (paths.isEmpty()) {
                GlobalScope.launch(Dispatchers.Main) {
                    submit("")
                    setupActivity.toast(successMsg)
                    setupActivity.disLoading()
                    setupActivity.finish()
                }
                return@launch
            }
            val infos = paths.map { FileInfo(it, "business/sbp", true) } // 图片列表
            // 上传
            OssUploader.upload(activity, infos) { isFailed, isSuccess, _, _, _, _, _, _, resUrls ->
                if (isFailed) {
                    GlobalScope.launch(Dispatchers.Main) {
                        setupActivity.disLoading()
                    }
                    TipManager.showDialog(
                        activity,
                        activity.getString(connectorR.string.dialog_tip_title),
                        activity.getString(connectorR.string.compress_failed)
                    )
                    return@upload
                }
                if (isSuccess) {
                    // For example, ["a", "b"] becomes "a,b".
                    val uploadedImg = resUrls.joinToString(",")
                    // submit suspends, so finish runs only after it completes.
                    GlobalScope.launch(Dispatchers.Main) {
                        submit(uploadedImg)
                        setupActivity.toast(successMsg)
                        setupActivity.disLoading()
                        setupActivity.finish()
                    }
                }
            }
        })

    }
}

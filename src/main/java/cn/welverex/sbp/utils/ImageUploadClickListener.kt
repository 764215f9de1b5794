/*
 * On a click, this takes the compressed path of every photo in the MultiPhotoView and uploads them
 * through OssUploader. It then hands the returned URLs, joined by commas, to submitOrderAction. If
 * there are no photos, it submits an empty string without uploading. The work runs in a coroutine
 * stored in activity.job, and the loading indicator shown on activity is later hidden by
 * submitOrderAction or by the compression-failure branch.
 */
package cn.welverex.sbp.utils

import android.view.View
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ImageUploadClickListener(
    private val activity: UploadBitmapActivity,
    private val viewPhoto: MultiPhotoView,
    private val orderDetailActivity: UploadBitmapActivity,
    private val submit: (picUrls: String, observe: Observer<Resource<Map<String, Boolean>>>) -> Unit,
    private val successMsg: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A new click cancels the coroutine from the previous click, but the GlobalScope launches
        // inside the upload callback are not its children, so this cancel does not stop them.
        activity.job?.cancel()
        // Main.immediate runs showLoading without a dispatch delay when the click already arrives
        // on the main thread.
        activity.job = GlobalScope.launch(Dispatchers.Main.immediate) {
            activity.showLoading()
            // Photo order is kept, so the upload list, and presumably resUrls, follow photoList
            // order.
            val imgs = viewPhoto.photoList.map { it.compressPath }
            if (imgs.isNotEmpty()) {
                // Only the compressFailed and uploadSuccess branches react; a callback with
                // neither flag set, such as a progress report, is ignored.
                OssUploader.upload(
                    activity,
                    imgs.map { FileInfo(it, "business/sbp", true) }
                ) { compressFailed,
                    uploadSuccess,
                    code,
                    progress,
                    currentSize,
                    totalSize,
                    fileCount,
                    currentFile,
                    resUrls ->
                    if (compressFailed) {
                        // The callback thread isn't known here, so disLoading is posted to the
                        // main dispatcher.
                        GlobalScope.launch(Dispatchers.Main) {
                            // Nothing is submitted when compression fails
                            activity.disLoading()
                        }
                        // On compression failure only a dialog is shown; submit is never called.
                        TipManager.showDialog(
                            activity,
                            activity.getString(R.string.dialog_tip_title),
                            activity.getString(R.string.compress_failed)
                        )
                    } else if (uploadSuccess) {
                        // For example, the URLs a and b become the single string "a,b".
                        val picUrls = resUrls.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) {
                            submitOrderAction(picUrls, orderDetailActivity, successMsg, submit)
                        }
                    }
                }
            } else {
                // An empty picUrls string tells submit that the order has no pictures.
                GlobalScope.launch(Dispatchers.Main) {
                    submitOrderAction("", orderDetailActivity, successMsg, submit)
                }
            }
        }
    }

}

/*
 * Handles a click by uploading a multi-photo view's compressed images and submitting their
 * addresses through orderUploadBlock. Each click cancels the job stored for the activity, starts a
 * new job on the main thread, shows loading and stores that new job. With no photos it submits an
 * empty address. Otherwise it uploads the files and submits the comma-joined URLs once all have
 * finished, or shows a tip dialog if compression fails.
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

class UploadClickListener(
    private val withMultiPhotoView: UploadBitmapActivity,
    private val viewPhoto: MultiPhotoView,
    internal val setupOrderDetail: UploadBitmapActivity,
    internal val submit: (String, Observer<Resource<Map<String, Boolean>>>) -> Unit,
    internal val successMsg: String
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Cancelling the earlier job first means rapid repeated clicks do not run overlapping
        // uploads for the same activity.
        getJob(withMultiPhotoView)?.cancel()
        val job = GlobalScope.launch(Dispatchers.Main.immediate) {
            withMultiPhotoView.showLoading()
            val paths = viewPhoto.photoList.map { it.compressPath }
            // An empty photo list still counts as success, so the order is submitted with an empty
            // address string.
            if (paths.isEmpty()) {
                GlobalScope.launch(Dispatchers.Main) {
                    orderUploadBlock(this@UploadClickListener, true, "")
                }
            } else {
                val files = paths.map { FileInfo(it, "business/sbp", true) }
                // 压缩失败时提示，全部上传完成后以逗号拼接图片地址提交
                OssUploader.upload(withMultiPhotoView, files) { compressFailed, uploadFinished, _, _, _, _, _, _, resUrls ->
                    if (compressFailed) {
                        GlobalScope.launch(Dispatchers.Main) {
                            orderUploadBlock(this@UploadClickListener, false, "")
                        }
                        TipManager.showDialog(
                            withMultiPhotoView,
                            withMultiPhotoView.getString(R.string.dialog_tip_title),
                            withMultiPhotoView.getString(R.string.compress_failed)
                        )
                        // Returning here means a callback that reports a compression failure never
                        // reaches the submission below.
                        return@upload
                    }
                    if (uploadFinished) {
                        // Only the finished callback submits. For example, URLs a and b become
                        // "a,b".
                        val uploadedImg = resUrls.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) {
                            orderUploadBlock(this@UploadClickListener, true, uploadedImg)
                        }
                    }
                }
            }
        }
        setJob(withMultiPhotoView, job)
    }
}

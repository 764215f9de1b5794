/*
 * Drives a photo form's submit button. Each click replaces the activity's job, uploads the
 * compressed paths shown in viewPhoto through OssUploader, and reports to submit on the main
 * thread. The activity's job field is the shared state: it lets a later click cancel an earlier
 * one, and it lets the upload callback tell whether its click is still the current one.
 */
package cn.welverex.sbp.utils

import android.view.View
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Uploads the photos of viewPhoto, then hands submit (true, the comma-joined urls, null); with no
 * photos it submits an empty string. A failed compression shows a dialog and hands submit
 * (false, "", the message).
 */
class PhotoClickListener(
    private val activity: UploadBitmapActivity,
    private val viewPhoto: MultiPhotoView,
    private val submit: (isSuccess: Boolean, uploadedImg: String, msg: String?) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Cancels an earlier click's coroutine. Callbacks already handed to OssUploader are not
        // children of that job, so the identity check below screens them.
        activity.job?.cancel()
        activity.job = GlobalScope.launch(Dispatchers.Main.immediate) {
            activity.showLoading()
            // This coroutine's own Job, kept to compare with activity.job when the upload ends.
            val self = coroutineContext[Job]
            val paths = viewPhoto.photoList.map { it.compressPath }
            if (paths.isEmpty()) {
                submit(true, "", null)
                return@launch
            }
            // Files go under business/sbp; the callback's unnamed parameters are not used here.
            OssUploader.upload(activity, paths.map { FileInfo(it, "business/sbp", true) }) { compressFailed, finished, _, _, _, _, _, _, urls ->
                if (compressFailed) {
                    GlobalScope.launch(Dispatchers.Main) {
                        activity.disLoading()
                        val msg = activity.getString(R.string.compress_failed)
                        TipManager.showDialog(activity, activity.getString(R.string.dialog_tip_title), msg)
                        submit(false, "", msg)
                    }
                } else if (finished) {
                    // The callback may come on any thread, so each result hops back to the main
                    // thread in its own coroutine. For example, urls [a, b] are submitted as
                    // "a,b".
                    GlobalScope.launch(Dispatchers.Main) {
                        // A later click has replaced this submission, so it is dropped.
                        if (activity.job === self) submit(true, urls.joinToString(","), null)
                    }
                }
            }
        }
    }
}

/**
 * Hands a plain button's click to the photo upload listener.
 */
class ButtonClickListener(private val clicker: View.OnClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        clicker.onClick(v)
    }
}

/*
 * Runs the photo upload and then the submission for each click. onClick cancels the job stored on
 * activity and launches a main-thread coroutine that shows loading and collects each photo's
 * compressPath. With no photos it goes straight to orderResultCollector; otherwise it uploads them
 * with OssUploader. A complete upload passes the comma-joined results to submit with an
 * OrderResultObserver, but only while this coroutine is still the stored job. A failed upload
 * calls submitPhotoStep and shows a dialog.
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

class SubmitClickListener(
        private val activity: UploadBitmapActivity,
        private val viewPhoto:MultiPhotoView,
        val setupActivity: UploadBitmapActivity,
        val submit: (Any?, Any?) -> Any?,
        val successMsg: String
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A new click replaces any submission that is still running
        activity.getJob()?.cancel()
        // With Main.immediate and a click on the main thread, this body runs before launch
        // returns. setJob therefore comes after the upload starts, and the later Main launches run
        // after it.
        val job = GlobalScope.launch(Dispatchers.Main.immediate){
            activity.showLoading()
            // This coroutine's own Job is captured so that the upload callback can tell whether a
            // newer click has replaced it.
            val self = coroutineContext[Job]
            val list = viewPhoto.photoList.map { img -> img.compressPath }
            if(list.isEmpty()){
               GlobalScope.launch (Dispatchers.Main){
                    this@SubmitClickListener.orderResultCollector(null)
               }
            }else {
                OssUploader.upload(activity, list.map { path -> FileInfo(path, "business/sbp",true)}) { failed, complete, successNum, successSize, failNum, failSize, totalNum, totalSize, results ->
                    if (failed) {
                        GlobalScope.launch(Dispatchers.Main) {
                            OrderSubmitBranch(this@SubmitClickListener).submitPhotoStep()
                        }
                        TipManager.showDialog(activity, activity.getString(R.string.dialog_tip_title), activity.getString(R.string.compress_failed))
                        return@upload
                    }
                    if (complete) {
                        // For example, results r1 and r2 become the string "r1,r2".
                        val result = results.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) {
                            // A later click has replaced this submission, so it is dropped.
                            if (activity.getJob() === self) {
                                submit(result, OrderResultObserver(this@SubmitClickListener))
                            }
                        }
                    }
                }
            }

        }
        activity.setJob(job)
    }
}

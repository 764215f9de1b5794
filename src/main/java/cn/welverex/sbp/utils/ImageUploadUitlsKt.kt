/*
 * Wires a MultiPhotoView and submit buttons on an UploadBitmapActivity into an image-upload flow,
 * then passes the uploaded image string to a caller-supplied request and reacts to its result. A
 * Job is kept as a tag on the window's decor view, so it lives with the activity's view tree.
 * setupOrderDetail builds on withMultiPhotoView, whose click listener hands the upload outcome to
 * the submit callback. deleteFile removes local image files on the IO dispatcher.
 */
package cn.welverex.sbp.utils

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import cn.welverex.sbp.ui.widget.SbpBottomButton
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import java.io.File

inline var UploadBitmapActivity.job: Job?
    get() {
        // A safe cast means a missing tag or a non-Job tag yields null.
        return window.decorView.getTag(R.id.job) as? Job
    }
    set(job) {
        window.decorView.setTag(R.id.job, job)
    }

/**
 * Without these JvmNames the functions would clash with the property's generated getJob and setJob
 * JVM signatures.
 */
@JvmName("jobOf")
fun UploadBitmapActivity.getJob(): Job? = job

@JvmName("putJob")
fun UploadBitmapActivity.setJob(job: Job?) {
    this.job = job
}

fun UploadBitmapActivity.withMultiPhotoView(
    viewPhoto: MultiPhotoView,
    btnBottom: SbpBottomButton?= null,
    btn:View?=null,
    submit: (isSuccess: Boolean, uploadedImg: String, msg: String?) -> Unit
) {
    // Limits selection to nine images.
    viewPhoto.bindData(maxImageNum = 9, pickPhoto = PhotoDialogCallback(this))
    val clicker = PhotoClickListener(this, viewPhoto, submit)
    // Either button may be null and is then left unwired; both share one clicker.
    btnBottom?.setClickListener(clicker)

    btn?.setOnClickListener(ButtonClickListener(clicker))

}

suspend fun List<FeedBackImg>.deleteFile() {
    withContext(Dispatchers.IO) {
        this@deleteFile.forEach {
            // Each path is tried on its own, so a failed imgPath delete still attempts
            // compressPath; errors are swallowed.
            try {
                File(it.imgPath).delete()
            } catch (e: Exception) {
            }
            try {
                File(it.compressPath).delete()
            } catch (e: Exception) {
            }
        }
    }
}

fun UploadBitmapActivity.setupOrderDetail(
    viewPhoto: MultiPhotoView,
    btnBottom: SbpBottomButton,
    successMsg: String,
    submit: (String) -> LiveData<Resource<Map<String, Boolean>>>
) {
    // The uploaded image string goes straight to submit, and its result is observed here.
    withMultiPhotoView(viewPhoto, btnBottom) { isSuccess, uploadedImg, _ ->
        if (!isSuccess) return@withMultiPhotoView
        // The activity is the lifecycle owner. A failed upload returns before submit is ever
        // called.
        submit(uploadedImg).observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    disLoading()
                    if (result(resource.data)) {
                        // Opens the order detail once the success dialog is dismissed
                        TipManager.showQMUIDialog(this, successMsg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
                            .setOnDismissListener {
                                if (!isFinishing) {
                                    SbpOrderDetailAty.lunch(this, "", "", true)
                                }
                            }
                    } else {
                        toast("数据出错，请稍后重试")
                    }
                }
                // Failure only hides the loading indicator, and other states fall through
                // unhandled.
                ResourceState.Failure -> {
                    disLoading()
                }
                else -> {
                }
            }
        })
    }
}

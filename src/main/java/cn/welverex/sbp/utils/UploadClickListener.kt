/*
 * On click, uploads the compressed photos from a MultiPhotoView through OssUploader, then calls
 * the submit callback with the uploaded addresses joined by commas, or with an empty string when
 * there are no photos. The running coroutine is stored in activity.job, so a later click cancels
 * it before starting again. The observer passed to submit hides the loading state. On success it
 * shows a tip dialog, and dismissing that dialog opens the order detail screen unless the activity
 * is finishing. A compression failure instead hides the loading state and shows a tip dialog.
 */
package cn.welverex.sbp.utils

import android.view.View
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UploadClickListener(
    private val activity: UploadBitmapActivity,
    private val photoView: MultiPhotoView,
    internal val orderActivity: UploadBitmapActivity,
    internal val submit: (String?, observer: ResultObserver) -> Unit,
    internal val successMsg:String
) : View.OnClickListener {
    override fun onClick(view: View) {
        // 如果存在上一个压缩任务，先取消该任务
        activity.job?.cancel()
        // Main.immediate lets showLoading run without an extra dispatch when the click already
        // arrives on the main thread.
        val job = GlobalScope.launch(Dispatchers.Main.immediate) {
            activity.showLoading()

            val pathList = photoView.photoList
                .map { it.compressPath }
            // Each photo contributes exactly one path, so an empty list means no photos were
            // picked.
            if (pathList.isEmpty()) {
                // 没有图片时直接提交
                GlobalScope.launch(Dispatchers.Main) {
                    submit.invoke("", resultObserver())
                }
            } else {
                val fileList = pathList
                    .map { FileInfo(it, "business/sbp", true) }

                // Only the compress-error and upload-complete flags are acted on; the progress and
                // size values are ignored.
                OssUploader.upload(this@UploadClickListener.activity, fileList) { hasCompressError, uploadComplete, progress, totalSize, fileSize, uploaded, uploadedSize, total, uploadAddressList ->
                    when {
                        hasCompressError -> {
                            GlobalScope.launch(Dispatchers.Main) {
                                this@UploadClickListener.activity.disLoading()
                            }
                            val context = this@UploadClickListener.activity
                            TipManager.showDialog(
                                context,
                                context.getString(R.string.dialog_tip_title),
                                context.getString(R.string.compress_failed)
                            )
                        }

                        uploadComplete -> {
                            // For example, the addresses a and b become the single string "a,b".
                            val url = uploadAddressList.joinToString(separator = ",")
                            GlobalScope.launch(Dispatchers.Main) {
                                if (true) submit.invoke(url, resultObserver())
                            }
                        }
                    }
                }
            }
        }
        // Kept so that the next click can cancel this job first.
        activity.job = job
    }

    // 提交结果：成功时弹出提示，提示关闭后进入订单详情
    private fun resultObserver(): ResultObserver = Observer<Resource<Map<String, Boolean>>> { resource ->
        when (resource.state) {
            // Loading is cleared on orderActivity, which may be a different instance from the
            // activity that showed it.
            ResourceState.Success -> {
                orderActivity.disLoading()
                if (!result(resource.data)) {
                    orderActivity.toast("数据出错，请稍后重试")
                } else {
                    TipManager.showQMUIDialog(
                        orderActivity,
                        successMsg,
                        QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
                        true,
                        800L
                    ).apply {
                        setOnDismissListener {
                            // Skips navigation when the screen is already closing.
                            if (orderActivity.isFinishing) return@setOnDismissListener
                            SbpOrderDetailAty.lunch(
                                orderActivity,
                                "",
                                "",
                                true,
                            )
                        }
                    }
                }
            }

            // Failure only clears the loading state; any other state is ignored.
            ResourceState.Failure -> {
                orderActivity.disLoading()
            }

            else -> {}
        }
    }

}

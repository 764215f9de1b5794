/*
 * Handles a tap by cancelling any earlier job stored on activity. It then starts a coroutine that
 * shows loading and takes one of two paths: with no photos in photoView it submits an empty path,
 * and otherwise it uploads the compressed photos through OssUploader and submits the comma-joined
 * URLs once the upload reports it has finished. Each submission observes a Resource: on success it
 * hides loading on detailActivity, then shows either an error toast or a success tip whose
 * dismissal opens the order detail screen. On failure it only hides loading. A compression failure
 * shows a tip dialog instead of submitting.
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
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 点击后上传拍照页面的图片并提交，提交成功后弹窗提示，弹窗关闭时打开订单详情
 * activity: 触发上传事件的页面
 * photoView: 待上传图片所在的控件
 * detailActivity: 处理提交结果并弹出提示的页面
 * submit: 提交上传后的图片地址（多张以逗号分隔）
 * successMsg: 提交成功的操作反馈msg
 */
class PhotoUploadClickListener(
    private val activity: UploadBitmapActivity,
    private val photoView: MultiPhotoView,
    private val detailActivity: UploadBitmapActivity,
    val submit: (filePath: String, observer: Observer<Resource<Map<String, Boolean>>>) -> Unit,
    private val successMsg: String,
) : View.OnClickListener {
    override fun onClick(v: View) {
        var job = activity.job
        if (job != null) {
            // Cancelling stops only the earlier outer coroutine; coroutines it already launched in
            // GlobalScope and pending upload callbacks are separate and keep running.
            job.cancel()
        }
        // GlobalScope.launch 是在全局协程作用域中开启一个协程，即使当前的页面销毁了，协程也不会结束
        job = GlobalScope.launch(Dispatchers.Main.immediate) {
            activity.showLoading()
            // One path per photo in photoView, in list order.
            val filePathList = photoView.photoList.map { it.compressPath }
            if (filePathList.isEmpty()) {
                // 没有图片时直接提交
                GlobalScope.launch(Dispatchers.Main) {
                    // An empty path sends the request with no images; the observer below then
                    // reacts to each Resource it receives.
                    submit("", Observer { resource ->
                        when (resource.state) {
                            ResourceState.Success -> {
                                detailActivity.disLoading()
                                // A Success whose data does not pass result() is reported with an
                                // error toast instead of the success tip.
                                if (!result(resource.data)) {
                                    detailActivity.toast("数据出错，请稍后重试")
                                } else {
                                    // Shows the success tip with the 800L argument; its dismiss
                                    // listener then opens the order detail screen unless
                                    // detailActivity is finishing.
                                    TipManager.showQMUIDialog(detailActivity, successMsg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
                                        .setOnDismissListener(OrderDetailDismissListener(detailActivity, successMsg, detailActivity))
                                }
                            }
                            // Failure only hides loading and shows no message; any other state is
                            // ignored.
                            ResourceState.Failure -> detailActivity.disLoading()
                            else -> {}
                        }
                    })
                }
            } else {
                // Each compressed path becomes one FileInfo with the same folder and flag.
                val fileList = filePathList.map { FileInfo(it, "business/sbp", true) }
                OssUploader.upload(activity, fileList) { compressFailed, isFinish, currentCount, bytesWritten, allSize, writeSpeedStr,
                                                         lastWorkNet, currentCountAll, urls ->

                    if (compressFailed) {
                        // Loading is hidden on the main dispatcher, and the tip dialog below
                        // follows; no submission is made for this batch.
                        GlobalScope.launch(Dispatchers.Main) {
                            activity.disLoading()
                            val needPhoto = false
                            if (needPhoto) {
                                submit("", Observer { resource ->
                                    when (resource.state) {
                                        ResourceState.Success -> {
                                            detailActivity.disLoading()
                                            if (!result(resource.data)) {
                                                detailActivity.toast("数据出错，请稍后重试")
                                            } else {
                                                TipManager.showQMUIDialog(detailActivity, successMsg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
                                                    .setOnDismissListener(OrderDetailDismissListener(detailActivity, successMsg, detailActivity))
                                            }
                                        }
                                        ResourceState.Failure -> detailActivity.disLoading()
                                        else -> {}
                                    }
                                })
                            }
                        }
                        // 压缩失败
                        TipManager.showDialog(activity, activity.getString(R.string.dialog_tip_title), activity.getString(R.string.compress_failed))
                        // Stops this callback after a compression failure, so nothing is submitted.
                        return@upload
                    }
                    // The progress values passed to this callback are not used here; submission
                    // happens only once isFinish is true.
                    if (isFinish) {
                        // For URLs u1 and u2 this gives "u1,u2"; an empty list gives an empty
                        // string.
                        val sUrls = urls.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) {
                            submit(sUrls, Observer { resource ->
                                when (resource.state) {
                                    ResourceState.Success -> {
                                        detailActivity.disLoading()
                                        if (!result(resource.data)) {
                                            detailActivity.toast("数据出错，请稍后重试")
                                        } else {
                                            TipManager.showQMUIDialog(detailActivity, successMsg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
                                                .setOnDismissListener(OrderDetailDismissListener(detailActivity, successMsg, detailActivity))
                                        }
                                    }
                                    ResourceState.Failure -> detailActivity.disLoading()
                                    else -> {}
                                }
                            })
                        }
                    }
                }
            }
        }
        // Stored on activity so that the next tap can cancel it.
        activity.job = job
    }
}

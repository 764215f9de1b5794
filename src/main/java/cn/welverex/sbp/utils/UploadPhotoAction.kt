/*
 * Uploads the photos picked in the holder's photo view, then submits the order through the holder
 * and reacts to the result. run starts a loading state and collects each photo's compressPath.
 * With no photos it submits straight away with an empty string. Otherwise it hands the paths to
 * OssUploader and submits the comma-joined uploaded URLs once the upload reports back. Results
 * arrive through an Observer: on Success the loading state is cleared, the data is checked and a
 * success tip is shown whose dismissal opens SbpOrderDetailAty; on Failure only the loading state
 * is cleared.
 */
package cn.welverex.sbp.utils

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.R
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds no state besides parent, and nothing guards against reentry, so each run call starts its
 * own upload and submit cycle.
 */
class UploadPhotoAction(private val parent: UploadHolder) {
    fun run() {
        // Loading is started on withMultiPhotoView but is cleared further down through
        // setupOrderDetail.disLoading.
        parent.withMultiPhotoView.showLoading()
        // Takes compressPath from each photo into a new list in display order; two photos give two
        // paths, none gives an empty list.
        val photoLists = ArrayList(parent.viewPhoto.photoList.map {
            it.compressPath
        })
        // The cast throws ClassCastException if withMultiPhotoView is not a FragmentActivity; the
        // activity serves as the upload context and the source of the dialog strings.
        val activity = parent.withMultiPhotoView as FragmentActivity
        // With no photos the upload is skipped, and submit receives an empty string in place of
        // image URLs.
        if (photoLists.isEmpty()) {
            // submit is started from the main dispatcher, so the call that registers the Observer
            // happens on the UI thread.
            GlobalScope.launch(Dispatchers.Main) {
                parent.submit("", Observer {
                    when (it.state) {
                        ResourceState.Success -> {
                            parent.setupOrderDetail.disLoading()
                            // The nullable cast gives null only when setupOrderDetail is null, and
                            // then the apply block below skips all UI work; a non-null value that
                            // is not an Activity still throws.
                            val mActivity = parent.setupOrderDetail as Activity?
                            val msg = parent.successMsg
                            mActivity?.apply {
                                // Even on Success, a false result() from the returned data skips
                                // the tip and navigation and shows only a toast asking the user to
                                // retry later.
                                if (!it.data.result()) {
                                    mActivity.toast("数据出错，请稍后重试")
                                    return@Observer
                                }
                                TipManager.showQMUIDialog(
                                    mActivity,
                                    msg,
                                    QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
                                    cancel = true,
                                    during = 800
                                ).apply {
                                    // Navigation waits for the tip dialog to close and is dropped
                                    // if the activity is already finishing.
                                    setOnDismissListener { _ ->
                                        if (isFinishing) return@setOnDismissListener
                                        // Opens SbpOrderDetailAty with two empty strings and true.
                                        SbpOrderDetailAty.lunch(mActivity, "", "", true)
                                    }
                                }
                            }
                        }
                        // Failure clears loading and shows nothing here; any other state matches
                        // no branch and does nothing.
                        ResourceState.Failure -> {
                            parent.setupOrderDetail.disLoading()
                        }
                    }
                })
            }
        } else {
            // Each path becomes a FileInfo under business/sbp with the third argument true; of the
            // nine callback values, only the first, the second and the last are read.
            OssUploader.upload(activity, photoLists.map {
                FileInfo(it, "business/sbp", true)
            }) { compressFail, imageUrls, _, _, _, _, _, _, resultImageUrl ->
                if (compressFail) {
                    GlobalScope.launch(Dispatchers.Main) {
                        parent.setupOrderDetail.disLoading()
                        if (false) {
                            parent.submit("", Observer {
                                when (it.state) {
                                    ResourceState.Success -> {
                                        parent.setupOrderDetail.disLoading()
                                        val mActivity = parent.setupOrderDetail as Activity?
                                        val msg = parent.successMsg
                                        mActivity?.apply {
                                            if (!it.data.result()) {
                                                mActivity.toast("数据出错，请稍后重试")
                                                return@Observer
                                            }
                                            TipManager.showQMUIDialog(
                                                mActivity,
                                                msg,
                                                QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
                                                cancel = true,
                                                during = 800
                                            ).apply {
                                                setOnDismissListener { _ ->
                                                    if (isFinishing) return@setOnDismissListener
                                                    SbpOrderDetailAty.lunch(
                                                        mActivity,
                                                        "",
                                                        "",
                                                        true
                                                    )
                                                }
                                            }
                                        }
                                    }
                                    ResourceState.Failure -> {
                                        parent.setupOrderDetail.disLoading()
                                    }
                                }
                            })
                        }
                    }
                    // This dialog call sits outside the launched coroutine, so it runs on whatever
                    // thread OssUploader uses for its callback.
                    TipManager.showDialog(
                        activity,
                        activity.getString(R.string.dialog_tip_title),
                        activity.getString(R.string.compress_failed)
                    )
                } else {
                    // imageUrls is a Boolean flag here; only when it is true are the uploaded URLs
                    // joined and submitted.
                    if (imageUrls) {
                        // URLs are joined with commas in the order the callback lists them, for
                        // example [a, b] becomes "a,b"; an empty list gives an empty string, the
                        // same value the no-photo path submits.
                        val joinToString = resultImageUrl.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) {
                            if (true) {
                                // The same Success and Failure handling appears in the no-photo
                                // path above; a change to the handling must be made in each copy.
                                parent.submit(joinToString, Observer {
                                    when (it.state) {
                                        ResourceState.Success -> {
                                            parent.setupOrderDetail.disLoading()
                                            val mActivity = parent.setupOrderDetail as Activity?
                                            val msg = parent.successMsg
                                            mActivity?.apply {
                                                if (!it.data.result()) {
                                                    mActivity.toast("数据出错，请稍后重试")
                                                    return@Observer
                                                }
                                                TipManager.showQMUIDialog(
                                                    mActivity,
                                                    msg,
                                                    QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
                                                    cancel = true,
                                                    during = 800
                                                ).apply {
                                                    setOnDismissListener { _ ->
                                                        if (isFinishing) return@setOnDismissListener
                                                        SbpOrderDetailAty.lunch(
                                                            mActivity,
                                                            "",
                                                            "",
                                                            true
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                        ResourceState.Failure -> {
                                            parent.setupOrderDetail.disLoading()
                                        }
                                    }
                                })
                            }
                        }
                    }
                }

            }
        }
    }
}

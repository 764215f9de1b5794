/*
 * Submits the order with an empty image string, so no photo upload is involved, and reacts to each
 * state pushed to the observer. Success and Failure both hide the loading indicator on
 * orderActivity first. Success then checks the data with result before showing a success tip with
 * successMsg.
 */
package cn.welverex.sbp.utils

import android.app.Activity
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

fun UploadClickListener.submitOrderRecord() {
    submit("", Observer {
        when (it.state) {
            ResourceState.Success -> {
                orderActivity.disLoading()
                val aty: Activity = orderActivity
                val msg: String = successMsg
                val data = it.data

                if (aty == null) {
                    return@Observer
                }

                if (!result(data)) {
                    // 数据出错
                    aty.toast("数据出错，请稍后重试")
                    return@Observer
                }

                if (aty != null) {
                    // Navigation to SbpOrderDetailAty waits until the tip is dismissed, and is
                    // skipped if the activity is already finishing by then.
                    TipManager.showQMUIDialog(aty, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800).setOnDismissListener {
                        if (aty.isFinishing) {
                            return@setOnDismissListener
                        }
                        SbpOrderDetailAty.lunch(aty, "", "", true)
                    }
                }
            }
            ResourceState.Failure -> orderActivity.disLoading()
        }
    })
}

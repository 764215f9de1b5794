/*
 * Submits the order with imgStr as the image value and handles the outcome. Both Success and
 * Failure hide the loading indicator on orderActivity. On Success, a false value from result shows
 * a retry toast and stops; otherwise a success tip with successMsg is shown, with true and 800
 * passed to TipManager.
 */
package cn.welverex.sbp.utils

import android.app.Activity
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

fun UploadClickListener.uploadOrderRecord(imgStr: String) {
    this.submit(imgStr, Observer {
        when (it.state) {
            ResourceState.Success -> {
                this.orderActivity.disLoading()
                val aty: Activity = this.orderActivity
                val msg: String = this.successMsg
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
                    // The order detail screen is launched only after the tip is dismissed, and not
                    // at all if the activity is finishing at that moment.
                    TipManager.showQMUIDialog(aty, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800).setOnDismissListener {
                        if (aty.isFinishing) {
                            return@setOnDismissListener
                        }
                        SbpOrderDetailAty.lunch(aty, "", "", true)
                    }
                }
            }
            ResourceState.Failure -> this.orderActivity.disLoading()
        }
    })
}

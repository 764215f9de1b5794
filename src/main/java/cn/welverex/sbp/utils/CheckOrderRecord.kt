/*
 * Wraps an order submission that uses an empty image string and handles its result, but the local
 * success flag is fixed to false, so submit is never called and nothing happens. If the observer
 * were reached, it would hide loading on both Success and Failure. On Success it would check the
 * data with result, then show a success tip whose dismissal opens SbpOrderDetailAty.
 */
package cn.welverex.sbp.utils

import android.app.Activity
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

fun UploadClickListener.checkOrderRecord() {
    // 上传失败，不提交订单
    val success = false
    if (success) {
        this.submit("", Observer {
            when (it.state) {
                ResourceState.Success -> {
                    this.orderActivity.disLoading()
                    val aty: Activity = this.orderActivity
                    val msg: String = this.successMsg
                    val data = it.data

                    if (aty == null) {
                        return@Observer
                    }

                    // A false result only shows the toast, and no tip or navigation follows.
                    if (!result(data)) {
                        // 数据出错
                        aty.toast("数据出错，请稍后重试")
                        return@Observer
                    }

                    if (aty != null) {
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
}

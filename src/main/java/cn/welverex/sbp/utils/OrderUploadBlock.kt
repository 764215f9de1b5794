/*
 * Submits an image address and reacts to the result. When success is true, it hands the url and an
 * observer to the listener's submit function. On either success or failure, the observer hides the
 * loading indicator. If the result check fails it shows a toast; otherwise it shows a success
 * dialog for 800 ms and then opens the order detail screen.
 */
package cn.welverex.sbp.utils

import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.coroutines.CoroutineScope

// 仅在 success 为 true 时提交图片地址
internal suspend fun CoroutineScope.orderUploadBlock(
    launcher: UploadClickListener,
    success: Boolean,
    url: String
) {
    // A false flag, which the caller sends after a compression failure, turns this call into a
    // no-op.
    if (success) {
        launcher.submit(url, Observer<Resource<Map<String, Boolean>>> {
            when (it.state) {
                ResourceState.Success -> {
                    launcher.orderActivity.disLoading()
                    val host = launcher.orderActivity
                    val msg = launcher.successMsg
                    // Returning from the observer here skips the success dialog and the
                    // navigation.
                    if (!it.data.result()) {
                        host.toast("数据出错，请稍后重试")
                        return@Observer
                    }
                    TipManager.showQMUIDialog(host, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
                        .setOnDismissListener { dialog ->
                            if (host.isFinishing) return@setOnDismissListener

                            // The isFinishing guard stops this from starting a new screen from an
                            // activity that is already closing.
                            SbpOrderDetailAty.lunch(host, "", "", true)
                        }
                }

                ResourceState.Failure -> {
                    launcher.orderActivity.disLoading()
                }

                else -> {
                }
            }
        })
    }
}

/*
 * Calls submit with the picture URLs and an observer that handles the result: on Success it hides
 * loading and either shows an error toast or an 800 ms success tip, and on Failure it only hides
 * loading. Dismissing the success tip reopens the order detail screen through
 * OrderDismissListener.
 */
package cn.welverex.sbp.utils

import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

fun submitOrderAction(
    picUrls: String,
    orderDetailActivity: UploadBitmapActivity,
    successMsg: String,
    submit: (picUrls: String, observe: Observer<Resource<Map<String, Boolean>>>) -> Unit
) {
    submit(
        picUrls,
        object : Observer<Resource<Map<String, Boolean>>> {
            override fun onChanged(t: Resource<Map<String, Boolean>>) {
                // States other than Success and Failure, such as an in-progress state, leave the
                // loading indicator visible.
                when (t.state) {
                    ResourceState.Success -> {
                        orderDetailActivity.disLoading()
                        // When result returns false for the returned map, only a toast is shown,
                        // with no dialog and no navigation.
                        if (!result(t.data)) {
                            orderDetailActivity.toast("数据出错，请稍后重试")
                        } else {
                            // The same activity serves as both the finishing check and the
                            // launcher in OrderDismissListener.
                            TipManager.showQMUIDialog(orderDetailActivity, successMsg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
                                .setOnDismissListener(
                                    OrderDismissListener(orderDetailActivity, successMsg, orderDetailActivity)
                                )
                        }
                    }
                    // Failure only hides the loader and shows the user no message.
                    ResourceState.Failure -> orderDetailActivity.disLoading()
                    else -> {
                        //Ignore
                    }
                }
            }
        })
}

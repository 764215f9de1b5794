/*
 * Handles a submission outcome as an Observer that reads its activity and success message from the
 * SubmitClickListener it is given, so the listener can create one per submit call. On Success it
 * hides loading, then either toasts when result() on the data is false or shows a success tip
 * whose dismissal opens SbpOrderDetailAty. On Failure it only hides loading.
 */
package cn.welverex.sbp.utils

import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * Observer for the submit result. The activity and success message are read from owner.
 */
class OrderResultObserver(
    private val owner: SubmitClickListener
) : Observer<Resource<Map<String, Boolean>>> {

    override fun onChanged(t: Resource<Map<String, Boolean>>) {
        when (t.state) {
            ResourceState.Success -> {
                owner.setupActivity.disLoading()
                owner.setupActivity.apply {
                    if (!t.data.result()) {
                        toast("数据出错，请稍后重试")
                    } else {
                        TipManager.showQMUIDialog(this, owner.successMsg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L).apply {
                            setOnDismissListener {
                                // Skips opening the detail screen when the tip is dismissed while
                                // the activity is already finishing.
                                if (isFinishing) return@setOnDismissListener
                                SbpOrderDetailAty.lunch(owner.setupActivity, "", "", true)
                            }
                        }
                    }
                }
            }
            // No message is shown here; loading is simply cleared.
            ResourceState.Failure -> {
                owner.setupActivity.disLoading()
            }
            else -> {
            }
        }
    }

}

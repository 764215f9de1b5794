/*
 * Wraps a SubmitClickListener in OrderSubmitBranch and adds submitPhotoStep, which calls
 * outer.submit with an empty first argument and an inline observer. The observer handles the
 * outcome in the same way as OrderResultObserver. On Success it hides loading on
 * outer.setupActivity and either toasts when result() is false or shows outer.successMsg as a
 * success tip whose dismissal opens SbpOrderDetailAty. On Failure it only hides loading.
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
 * The compression-failed branch of a SubmitClickListener.
 */
class OrderSubmitBranch(val outer: SubmitClickListener)

/**
 * SubmitClickListener calls this on the main dispatcher when the upload callback reports a
 * failure.
 */
fun OrderSubmitBranch.submitPhotoStep(){

    if(false) {
        outer.`submit`("", object : Observer<Resource<Map<String, Boolean>>> {
            override fun onChanged(t: Resource<Map<String, Boolean>>) {
                when (t.state) {
                    ResourceState.Success -> {
                        outer.setupActivity.disLoading()
                        outer.setupActivity.run{
                            if (!t.data.result()) {
                                toast("数据出错，请稍后重试")
                            } else {
                                TipManager.showQMUIDialog(this, outer.successMsg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L).apply {
                                    setOnDismissListener {
                                        // Opening the detail screen is skipped if the activity is
                                        // finishing when the tip closes.
                                        if (isFinishing) return@setOnDismissListener
                                        SbpOrderDetailAty.lunch(outer.setupActivity, "", "", true)
                                    }
                                }
                            }
                        }
                    }
                    ResourceState.Failure -> {
                        outer.setupActivity.disLoading()
                    }
                    else -> {
                    }
                }
            }
        })
    }
}

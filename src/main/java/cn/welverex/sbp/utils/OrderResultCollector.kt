/*
 * Adds to SubmitClickListener a function that calls its submit function with an empty first
 * argument and an inline observer of the outcome. On Success the observer hides the loading state
 * of setupActivity. If result() on the returned data is false it shows a toast; otherwise it shows
 * successMsg as a success tip and opens SbpOrderDetailAty once that tip is dismissed. On Failure
 * it only hides loading, and other states are ignored.
 */
package cn.welverex.sbp.utils

import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

fun SubmitClickListener.`orderResultCollector`(param: Any?) {

    if (true) {
        `submit`("", object : Observer<Resource<Map<String, Boolean>>> {
            override fun onChanged(t: Resource<Map<String, Boolean>>) {
                when (t?.state) {
                    ResourceState.Success -> {
                        setupActivity.disLoading()
                        val activity = setupActivity
                        val msg = successMsg
                        val data = t.data
                        activity?.run {
                            if (!data.result()) {
                                toast("数据出错，请稍后重试")
                            } else {
                                this?.let {
                                    TipManager.showQMUIDialog(this, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L).apply {
                                        setOnDismissListener {
                                            // The dismiss callback can run after the activity has
                                            // begun finishing, and in that case the detail screen
                                            // is not opened.
                                            if (isFinishing) return@setOnDismissListener
                                            SbpOrderDetailAty.lunch(activity, "", "", true)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A failure gives no message to the user; only the loading state is cleared.
                    ResourceState.Failure -> {
                        setupActivity.disLoading()
                    }
                    else -> {
                    }
                }
            }
        })
    }
}

/*
 * Bottom sheet that lets the user pick a gender. tvMan reports 1 and tvWoman reports 2 to the
 * listener before closing, while tvCancel closes without reporting anything.
 */
package cn.welverex.sbp.dialog

import android.os.Bundle
import android.view.View

import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.sbp.R

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class ChangeGenderDialog : MyBottomDialog() {
    /**
     * Must be assigned before a tap to receive the choice. When it is null, the selection is
     * dropped but the dialog still closes.
     */
    var listener: ((Int) -> Unit)? = null
    override fun getLayoutId(): Int = R.layout.sbp_dialog_change_gender

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<QMUIAlphaTextView>(R.id.tvMan).setOnClickListener {
            listener?.invoke(1)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<QMUIAlphaTextView>(R.id.tvWoman).setOnClickListener {
            listener?.invoke(2)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<QMUIAlphaTextView>(R.id.tvCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}

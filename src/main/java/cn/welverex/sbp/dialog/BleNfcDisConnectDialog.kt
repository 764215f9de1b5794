/*
 * Shows a fixed, non-cancelable prompt at 75% of the screen width on a transparent window. The
 * close icon and the cancel text only dismiss it. Confirm dismisses it and then routes to
 * "/sbp/BluetoothAty" with is_startup_auto_card_key set to true.
 */
package cn.welverex.sbp.dialog

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.onSafeClick
import cn.welverex.sbp.R

import com.qmuiteam.qmui.kotlin.wrapContent

class BleNfcDisConnectDialog : DialogFragment() {

    companion object {
        val TAG = BleNfcDisConnectDialog::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the default window background so only the inflated layout's own shape is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside touches cannot close it, so only the three controls can dismiss
        // it.
        isCancelable = false
        return inflater.inflate(R.layout.sbp_nfc_dis_connect_dialog, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The width is recomputed on every resume: a 1080 px screen gives 810 px. Height wraps the
        // content, and both orientations get the same size.
        val width = getScreenWidth(requireContext())
        val size = width * 0.75
        val w = size.toInt()
        val h = requireContext().resources.configuration.orientation
        if (h == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            dialog?.window?.setLayout(w, wrapContent)
        } else {
            //竖屏
            dialog?.window?.setLayout(w, wrapContent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivCancel).onSafeClick {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvCancel).onSafeClick {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvConfirm).onSafeClick {
            dismissAllowingStateLoss()
            // Navigation runs only if a context is still available after the dismiss. Otherwise
            // the tap just closes the dialog.
            context?.let {
                ARouterUtil.aRouter.build("/sbp/BluetoothAty").withBoolean("is_startup_auto_card_key", true)
                    .navigation(it)
            }
        }
    }

}

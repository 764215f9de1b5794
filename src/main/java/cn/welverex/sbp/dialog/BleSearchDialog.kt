/*
 * Displays a non-cancelable searching dialog at 70% of the screen width. Its LoadingView animation
 * starts once the view exists and stops when the dialog is dismissed through
 * dismissAllowingStateLoss. The companion factory records the calling Activity in a shared
 * lateinit field before returning a new instance. The close icon is the only way for the user to
 * close it.
 */
package cn.welverex.sbp.dialog

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.LoadingView
import cn.welverex.sbp.R

import com.qmuiteam.qmui.kotlin.wrapContent

class BleSearchDialog : DialogFragment() {

    companion object {
        /**
         * One slot for all instances, so the latest openBleDialog call wins.
         */
        lateinit var mActivity: Activity
        val TAG = BleSearchDialog::class.java.simpleName

        fun openBleDialog(context: Activity): BleSearchDialog {
            mActivity = context
            return BleSearchDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        val width = getScreenWidth(requireContext())
        val size = width * 0.7
        // For example, a 720 px wide screen gives 504 px, applied the same way in both
        // orientations.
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isCancelable = false
        return inflater.inflate(R.layout.sbp_ble_search_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The animation can only begin after inflation, since the LoadingView is looked up from
        // the inflated view.
        requireView().findViewById<LoadingView>(R.id.lvLoading).startAnim()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        // Runs after the base dismiss and needs the fragment view to still exist, because
        // requireView throws once it is gone.
        requireView().findViewById<LoadingView>(R.id.lvLoading).stopAnim()
    }

    fun show(manager: FragmentManager, tag: String?, string: String) {
        super.show(manager, tag)
    }

}

/*
 * Shows a fixed-size photo-sign prompt with a close button and a confirm button. The host assigns
 * confirmListener and dismissListener before showing the dialog, and confirm runs confirmListener
 * and then dismisses. confirmClick is set during a confirm tap and read in onDismiss, so one close
 * never fires both listeners.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class SignByPhotoDialog : DialogFragment() {
    // 确认监听
    var confirmListener: View.OnClickListener? = null

    // 关闭
    var dismissListener: (() -> Unit)? = null

    // 是否点击确定按钮
    private var confirmClick = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sbp_dialog_sign_by_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().let {
            it.findViewById<QMUIAlphaImageButton>(R.id.ivClose).setOnClickListener {
                // Closing this way leaves confirmClick false, so onDismiss runs dismissListener
                // unless the activity is changing configuration.
                dismissAllowingStateLoss()
            }
            it.findViewById<QMUIAlphaTextView>(R.id.tvConfirm).setOnClickListener { v ->
                confirmClick = true
                confirmListener?.onClick(v)
                // confirmClick must already be true by the time this dismisses, because onDismiss
                // reads it to skip dismissListener.
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // dismissListener fires only when the dialog is really closed, not on rotation. It is
        // skipped after confirm was tapped.
        if (!confirmClick && activity?.isChangingConfigurations != true) dismissListener?.invoke()
    }


    override fun onResume() {
        // 305 by 350 dp becomes pixels for the current screen density. Setting it on the window at
        // each resume overrides the size of the inflated layout.
        val width = dp2px(requireContext(), 305)
        val height = dp2px(requireContext(), 350)
        dialog?.window?.setLayout(width, height)
        super.onResume()
    }
}

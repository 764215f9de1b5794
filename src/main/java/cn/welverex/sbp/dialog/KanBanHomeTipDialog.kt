/*
 * Shows a dismissable tip dialog whose title and message come from string resources chosen by the
 * type string. The type is passed in the constructor, saved in onSaveInstanceState and read back
 * in onCreate, so a rebuilt dialog shows the same text. onCreateView clears the window background
 * and inflates the layout, onViewCreated fills the texts and wires the close icon, and onResume
 * sizes the window.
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
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.onSafeClick
import cn.welverex.sbp.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class KanBanHomeTipDialog(private var type: String = "") : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog the system rebuilds gets its type back from the saved state.
        savedInstanceState?.getString("type")?.let { type = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("type", type)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Tapping outside or pressing back closes the dialog, as does the close icon.
        isCancelable = true
        return inflater.inflate(R.layout.dialog_kanban_tip_layout, container, false)
    }


    override fun onResume() {
        super.onResume()
        // The width is 85% of the screen width, so a 1080 px screen gives (1080 * 0.85).toInt() =
        // 918 px. The height is fixed at 281 dp converted to pixels.
        val screenWidth = (requireContext().getScreenWidth() * 0.85).toInt()
        when (requireContext().resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                dialog?.window?.setLayout(screenWidth, QMUIDisplayHelper.dpToPx(281))
            }
            else -> {
                dialog?.window?.setLayout(screenWidth, QMUIDisplayHelper.dpToPx(281))
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.findViewById<ImageView>(R.id.ivCancel)?.onSafeClick {
            // dismissAllowingStateLoss lets the close tap dismiss the dialog even after the host's
            // state has been saved.
            dismissAllowingStateLoss()
        }
        // Only the exact value "gondan" picks the gondan texts. Any other value, including the
        // default empty string, picks the xungeng texts.
        if (type == "gondan") {
            view?.findViewById<TextView>(R.id.tvTtileText)?.text = getString(R.string.sbp_gondan_title)

            view?.findViewById<TextView>(R.id.tvMessage)?.text = getString(R.string.sbp_kanban_tip)
        } else {
            view?.findViewById<TextView>(R.id.tvTtileText)?.text = getString(R.string.sbp_xungeng_title)

            view?.findViewById<TextView>(R.id.tvMessage)?.text = getString(R.string.sbp_xungeng_tip)

        }
    }


}

/*
 * Shows a non-cancelable NFC guide dialog whose two texts depend on enableNfc, and reports its
 * closing through two callbacks. enableNfc comes from the constructor and survives recreation
 * through onSaveInstanceState and onCreate. listener and cancelListener are plain fields that are
 * not saved, so a rebuilt dialog has them null until the host sets them again. onCreateView
 * inflates the layout with a transparent background, onViewCreated wires the close icon, onStart
 * loads the logo and texts, and onResume sizes the window.
 */
package cn.welverex.sbp.dialog

import android.content.Context
import android.content.DialogInterface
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
import cn.welverex.sbp.R
import coil.load
import com.qmuiteam.qmui.kotlin.wrapContent

class NfcDialog(private var enableNfc: Boolean = false, context: Context? = null) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog the system rebuilds gets its mode back from the saved state.
        savedInstanceState?.let { enableNfc = it.getBoolean("enable_nfc") }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("enable_nfc", enableNfc)
    }

    /**
     * Runs from onDismiss each time the dialog goes away, except while the activity is being
     * recreated for a configuration change.
     */
    var listener: (() -> Unit)? = null

    /**
     * Runs only when the close icon is tapped, before dismiss. A close tap therefore calls cancel
     * first and then listener through onDismiss.
     */
    var cancelListener: OnCancelListener? = null

    override fun onResume() {
        super.onResume()
        // The width is 70% of the screen width, so a 1080 px screen gives 756 px. The height wraps
        // the content.
        val screenWidth = (requireContext().getScreenWidth() * 0.7).toInt()
        when (requireContext().resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                dialog?.window?.setLayout(screenWidth, wrapContent)
            }
            else -> {
                dialog?.window?.setLayout(screenWidth, wrapContent)
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps are ignored, so only the close icon or a dismiss call from
        // code closes it.
        isCancelable = false
        return inflater.inflate(R.layout.sbp_open_nfc_guide_dialog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.ivCancel)
            .setOnClickListener {
                cancelListener?.cancel()
                dismiss()
            }
    }


    override fun onStart() {
        super.onStart()

        val nfcLogo = view?.findViewById<ImageView>(R.id.ivNfcLogo)
        // This runs on every start, so the logo is loaded again each time the dialog comes back to
        // the foreground.
        nfcLogo?.load(R.drawable.sbp_nfc)

        // Each value sets its own fixed title and message pair, hard-coded here rather than read
        // from resources.
        if (enableNfc) {

            view?.findViewById<TextView>(R.id.tvNfcText)?.text = "正在搜索巡更点NFC"
            view?.findViewById<TextView>(R.id.tvNfcMessage)?.text = "请将支持NFC手机或外接蓝牙设备贴靠在巡更点卡片上签到"


        } else {

            view?.findViewById<TextView>(R.id.tvNfcText)?.text = "正在连接NFC蓝牙读卡器"
            view?.findViewById<TextView>(R.id.tvNfcMessage)?.text = "请先手动打开NFC读卡器"

        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A null activity also passes this check, since null is not true. During a configuration
        // change listener is skipped, so the host is not told of a close that is only a rebuild.
        if (activity?.isChangingConfigurations != true) listener?.invoke()
    }

    interface OnCancelListener {
        fun cancel()
    }


    companion object {
        /**
         * The class's simple name, available as a tag when showing the dialog.
         */
        val TAG = NfcDialog::class.java.simpleName
    }
}

/*
 * Shows a non-cancelable dialog that waits for a patrol-point NFC tag and reports what the tag
 * holds. installNfcDialog sets the shared adapter and returns an instance, and show records
 * pointId and clears cardRead before display. onStart picks the on-screen text from the adapter
 * state, or starts a 5-second timer that closes the dialog. onResume turns on foreground dispatch
 * so tag intents go through mPendingIntent. resolveIntentData takes such an intent, passes the
 * record text to the listener, marks the read and dismisses. The dismiss listener then plays
 * failure audio unless cardRead is set, and turns dispatch off.
 */
package cn.welverex.sbp.dialog

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import cn.welverex.sbp.nfc.NdefMessageParser
import cn.welverex.sbp.nfc.NfcUtil
import cn.welverex.sbp.ui.home.patrol.detail.PatrolDetailAty
import cn.welverex.sbp.utils.playCheckInFailAudio
import coil.Coil
import coil.request.ImageRequest
import com.qmuiteam.qmui.kotlin.wrapContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Dialog that waits for a patrol-point NFC tag. Create it through installNfcDialog, which sets the
 * shared adapter that every instance reads; each instance dispatches through the activity it is
 * shown in.
 */
class NfcDialog2 : DialogFragment() {


    /**
     * Receives the joined record text from resolveIntentData; when it is null the text is dropped,
     * but the dialog still closes as a successful read.
     */
    var mOnLoadNfcCardDataListener: OnLoadNfcCardDataListener? = null
    var onCancelListener: OnCancelListener? = null
    var pointId: Int? = -1
    /**
     * Cleared by show and set true only by resolveIntentData just before dismiss, so the dismiss
     * listener can tell a successful read from every other close.
     */
    var cardRead = false

    override fun onResume() {
        super.onResume()
        // The dialog is 70% of the screen width, so a 1080 px wide screen gives 756 px; its height
        // wraps the content.
        val dialogWidth = (requireContext().getScreenWidth() * 0.7).toInt()
        if (requireContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog?.window?.setLayout(dialogWidth, wrapContent)
        } else {
            dialog?.window?.setLayout(dialogWidth, wrapContent)
        }
        // Dispatch is enabled on every resume, but only while the adapter is on. With null filters
        // and tech lists, any tag seen while the activity is in front goes to mPendingIntent.
        mNfcAdapter?.apply {
            if (isEnabled) {
                enableForegroundDispatch(
                    requireActivity(),
                    mPendingIntent,
                    null,
                    null
                )
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps do not close the dialog; only the cancel icon, a timer or
        // a successful read dismiss it.
        isCancelable = false
        return inflater.inflate(R.layout.sbp_open_nfc_guide_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            // The listener is notified before dismissal, and cardRead stays false, so the dismiss
            // listener also plays the failure audio.
            onCancelListener?.cancel()
            dismissAllowingStateLoss()
        }

        // Every dismissal except the one after a successful read in resolveIntentData plays the
        // failure audio, and every dismissal turns off foreground dispatch.
        dialog?.setOnDismissListener {
            if (!cardRead) activity?.playCheckInFailAudio()
            activity?.let { mNfcAdapter?.disableForegroundDispatch(it) }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops any pending 5-second timer, so it cannot call requireActivity
        // after the fragment is destroyed.
        coroutineScope.cancel()
    }

    override fun onStart() {
        super.onStart()

        val ivNfcLogo = requireView().findViewById<ImageView>(R.id.ivNfcLogo)
        Coil.imageLoader(ivNfcLogo.context).enqueue(
            ImageRequest.Builder(ivNfcLogo.context)
                .data(R.drawable.sbp_nfc)
                .target(ivNfcLogo)
                .build()
        )

        // Adapter on: show the searching text and wait with no timeout. Adapter present but off:
        // show the reader text, toast at once and close after 5 s. No adapter: wait 5 s, then
        // toast and close.
        if (mNfcAdapter != null) {
            if (mNfcAdapter!!.isEnabled) {
                showNfcDialog(true)
            } else {
                showNfcDialog(false)
                coroutineScope.launch {
                    toast("NFC功能未开启，请打开NFC功能")
                    delay(5000)
                    requireActivity().playCheckInFailAudio()
                    dismissAllowingStateLoss()
                }
            }
        } else {
            coroutineScope.launch {
                delay(5000)
                toast("NFC不可用，请打开NFC功能")
                requireActivity().playCheckInFailAudio()
                dismissAllowingStateLoss()
            }
        }


    }

    /**
     * true selects the tag-search text; false selects the instructions to switch on an external
     * reader.
     */
    private fun showNfcDialog(enableNfc: Boolean) {
        if (enableNfc) {
            requireView().findViewById<TextView>(R.id.tvNfcText).text = "正在搜索巡更点NFC"
            requireView().findViewById<TextView>(R.id.tvNfcMessage).text =
                "请将支持NFC手机或外接蓝牙设备贴靠在巡更点卡片上签到"
        } else {
            requireView().findViewById<TextView>(R.id.tvNfcText).text =
                "正在连接NFC蓝牙读卡器"
            requireView().findViewById<TextView>(R.id.tvNfcMessage).text =
                "请先手动打开NFC读卡器"
        }

    }

    /**
     * A null intent does nothing. An intent without an NDEF message shows a toast and leaves the
     * dialog open. Otherwise only the first message is parsed, and each record's viewText is
     * appended in order, so records "A" and "B" give "AB".
     */
    fun resolveIntentData(intent: Intent?) {

        if (intent != null) {
            val ndefMsg = NfcUtil.getNdefMsg(intent)

            val msg = StringBuilder()
            if (ndefMsg == null) {
                toast("非NFC启动")
                return
            } else {
                val records = NdefMessageParser.parse(ndefMsg[0])
                for (i in records.indices) {
                    msg.append(records[i].viewText)
                }
                mOnLoadNfcCardDataListener?.loadNfcCard(msg.toString())
                Log.e("sbp", "resolveIntentData2: ")
                // This must be set before dismiss, because the dismiss listener reads it to skip
                // the failure audio.
                cardRead = true
                dismiss()
            }

        }
    }

    // Routes NFC tag intents to the patrol detail screen during foreground dispatch; built from
    // the activity this dialog is shown in, so a rebuilt dialog uses the live one.
    private val mPendingIntent: PendingIntent by lazy {
        // From Android 12 a PendingIntent must declare its mutability; FLAG_MUTABLE lets the
        // system add the tag extras to the intent. SINGLE_TOP reuses a PatrolDetailAty already at
        // the top instead of stacking a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                requireActivity(),
                0,
                Intent(
                    requireActivity(),
                    PatrolDetailAty::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getActivity(
                requireActivity(),
                0,
                Intent(
                    requireActivity(),
                    PatrolDetailAty::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0
            )
        }
    }

    fun show(
        supportFragmentManager: FragmentManager,
        s: String,
        pointId: Int?,
    ) {
        this.pointId = pointId
        // Clearing the flag on each show stops a reused instance from treating an earlier read as
        // a success.
        cardRead = false
        super.show(supportFragmentManager, s)
    }

    interface OnLoadNfcCardDataListener {
        fun loadNfcCard(nfcData: String)
    }

    private val coroutineScope by lazy {
        // The Main dispatcher lets the timed blocks touch views. The scope's own Job is cancelled
        // in onDestroy.
        CoroutineScope(Dispatchers.Main + Job())
    }


    companion object {

        /**
         * Companion state is shared by all instances; a later installNfcDialog call replaces the
         * adapter for earlier dialogs too. Each dialog uses the activity it is shown in, not
         * mActivity.
         */
        lateinit var mActivity: Activity

        private var mNfcAdapter: NfcAdapter? = null

        fun installNfcDialog(context: Activity): NfcDialog2 {
            this.mActivity = context
            // This replaces the adapter for every instance, and it is null on devices without NFC,
            // which sends onStart down the 5-second no-adapter path.
            this.mNfcAdapter = NfcAdapter.getDefaultAdapter(mActivity)
            return NfcDialog2()
        }

        val TAG: String = NfcDialog2::class.java.simpleName
    }

    interface OnCancelListener {
        fun cancel()
    }


}

/*
 * Shows a dialog that cannot be cancelled and asks the user to accept the user protocol and
 * privacy policy. onCreateView removes the title and background and inflates the layout. onStart
 * sizes the window, turns both policy names in the tips text into coloured links that open
 * WebViewActivity through ARouter, and wires the refuse, agree and submit views. Agreeing stores
 * USER_AGREE_ALL_PROTOCOL as true and reports true to onAgreeListener, while refusing reports
 * false. TimeCounter, started from onVerify, counts the submit label down through a weak reference
 * to the dialog.
 */
package cn.welverex.lzm.scaffold.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.scaffold.R

import com.qmuiteam.qmui.util.QMUIDisplayHelper

import java.lang.ref.WeakReference

class ProtocolAgreeDialog : DialogFragment() {

    /**
     * This callback receives true from agree or submit and false from refuse; if it is null, the
     * taps still store the flag where relevant and dismiss the dialog.
     */
    var onAgreeListener: ((Boolean) -> Unit)? = null

    /**
     * onVerify creates this timer, and only the submit click cancels it and clears it.
     */
    private var timeCounter: TimeCounter? = null

    companion object {
        /**
         * This is 6000 ms counted in 1000 ms ticks; each tick shows millisUntilFinished / 1000, so
         * 4300 ms remaining displays 4S.
         */
        private const val TIME_COUNT_SEND_VERIFICATION_CODE = 6000L
        val TAG: String = ProtocolAgreeDialog::class.java.simpleName
    }

    var timeFlag: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With cancelling off, back presses and outside taps do not close the dialog; only the
        // refuse, agree and submit views dismiss it.
        isCancelable = false
        timeFlag = true
        return inflater.inflate(R.layout.dialog_protocol_agree_layout, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window is sized in onStart, where the dialog's window exists.
        setLayout()
        context?.also { context ->

            val userProtocol = context.getString(R.string.user_protocol_name)
            val privacyPolicy = context.getString(R.string.privacy_policy_name)
            // The tips string must contain both names exactly as written, because each span range
            // comes from indexOf on this text, and only the first occurrence of each name becomes
            // a link.
            val text = SpannableString(context.getString(R.string.protocol_tips_des))

            text.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Inside this span, `context` is the non-null value captured in onStart, so
                    // the link always navigates with that context.
                    context?.also {
                        ARouterUtil.aRouter.build("/web/WebViewActivity")
                            .withSerializable(
                                "web_param", WebParam().apply {
                                    showTitleBar = true
                                    title = context.getString(R.string.user_protocol_name)
                                    // The URL is register_protocol_url formatted with
                                    // url_project_name as its argument.
                                    url = String.format(
                                        context.getString(R.string.register_protocol_url),
                                        context.getString(R.string.url_project_name)
                                    )
                                }
                            )
                            .navigation(context)
                    }
                }
            }, text.indexOf(userProtocol), text.indexOf(userProtocol) + userProtocol.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            text.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    // This span rereads the fragment's current context, so a tap while the
                    // fragment is detached does nothing.
                    this@ProtocolAgreeDialog.context?.also {
                        ARouterUtil.aRouter.build("/web/WebViewActivity")
                            .withSerializable(
                                "web_param", WebParam().apply {
                                    showTitleBar = true
                                    // The page title uses privacy_policy, while the link text is
                                    // found with privacy_policy_name.
                                    title = context.getString(R.string.privacy_policy)
                                    url = context.getString(R.string.privacy_protocol_url)
                                }
                            )
                            .navigation(it)
                    }
                }
            }, text.indexOf(privacyPolicy), text.indexOf(privacyPolicy) + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The colour spans cover the same ranges as the clickable spans, so only the two names
            // are highlighted.
            text.setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.c1)),
                text.indexOf(userProtocol),
                text.indexOf(userProtocol) + userProtocol.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            text.setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.c1)),
                text.indexOf(privacyPolicy),
                text.indexOf(privacyPolicy) + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // LinkMovementMethod is what routes taps on the ClickableSpans to their onClick;
            // without it the names are coloured but do nothing.
            requireView().findViewById<TextView>(R.id.tvContent).movementMethod =
                LinkMovementMethod.getInstance()
            requireView().findViewById<TextView>(R.id.tvContent).text = text

            //不同意
            requireView().findViewById<TextView>(R.id.tvRefuse).setOnClickListener {
                onAgreeListener?.invoke(false)
                dismissAllowingStateLoss()
            }

            //同意
            requireView().findViewById<TextView>(R.id.tvAgree).setOnClickListener {
                // The flag is saved before the listener runs, so a listener that reads SpAccessor
                // already sees true.
                SpAccessor.put("USER_AGREE_ALL_PROTOCOL", true)
                onAgreeListener?.invoke(true)
                dismissAllowingStateLoss()
            }

            // ==============================计时器=============================
            requireView().findViewById<TextView>(R.id.tvSubmitTxt).setOnClickListener {
                // This does the same as agree and also stops and drops the countdown, so no later
                // tick touches the view after the dialog is dismissed.
                SpAccessor.put("USER_AGREE_ALL_PROTOCOL", true)
                onAgreeListener?.invoke(true)
                timeCounter?.cancel()
                timeCounter = null
                dismissAllowingStateLoss()
            }
        }
    }


    /**
     * This disables tvSubmitTxt and starts the 6000 ms countdown; the view becomes clickable again
     * once fewer than 1 whole second remains or the timer finishes.
     */
    private fun onVerify() {
        requireView().findViewById<TextView>(R.id.tvSubmitTxt).let {
            it.isEnabled = false
        }
        timeCounter = TimeCounter(this, TIME_COUNT_SEND_VERIFICATION_CODE, 1000)
        // The non-null assertion holds because the field was assigned on the line above.
        timeCounter!!.start()
    }

    private fun setLayout() {
        val window = dialog?.window
        window?.apply {
            // A width of MATCH_PARENT with 48 dp of decor padding on each side gives a centred
            // dialog 96 dp narrower than the window.
            decorView.setPadding(QMUIDisplayHelper.dpToPx(48), 0, QMUIDisplayHelper.dpToPx(48), 0)
            var params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = params
            setGravity(Gravity.CENTER)
        }
    }

    class TimeCounter(activity: ProtocolAgreeDialog, millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * The weak reference keeps a pending timer from holding the dialog in memory; once the
         * dialog is collected, ticks and finish do nothing.
         */
        private val reference: WeakReference<ProtocolAgreeDialog> = WeakReference(activity)

        override fun onTick(millisUntilFinished: Long) {
            val activity = reference.get()
            if (activity != null) {
                // Integer division truncates, so 3999 ms gives 3 and anything under 1000 ms gives
                // 0.
                val remainSecond = millisUntilFinished / 1000
                // When the truncated count reaches 0, the label drops the seconds and the view is
                // enabled and recoloured before onFinish runs.
                if (remainSecond < 1) {
                    activity.requireView().findViewById<TextView>(R.id.tvSubmitTxt).setText("同意并继续")
                    activity.requireView().findViewById<TextView>(R.id.tvSubmitTxt).let {
                        it.isEnabled = true
                    }
                    activity.requireView().findViewById<TextView>(R.id.tvSubmitTxt).setTextColor(
                        activity.resources.getColor(
                            R.color.c4
                        )
                    )
                } else {
                    activity.requireView().findViewById<TextView>(R.id.tvSubmitTxt).setText("同意并继续(${remainSecond}S)")
                    activity.requireView().findViewById<TextView>(R.id.tvSubmitTxt).setTextColor(
                        activity.resources.getColor(
                            R.color.c6
                        )
                    )
                }
            }
        }

        /**
         * onFinish sets the same final label, enabled state and colour, so the end state is
         * reached even if no tick ran below one second.
         */
        override fun onFinish() {
            val activity = reference.get()
            if (activity != null) {
                activity.requireView().findViewById<TextView>(R.id.tvSubmitTxt).setText("同意并继续")
                activity.requireView().findViewById<TextView>(R.id.tvSubmitTxt).let {
                    it.isEnabled = true
                }
                activity.requireView().findViewById<TextView>(R.id.tvSubmitTxt)
                    .setTextColor(activity.resources.getColor(R.color.c4))
            }
        }
    }
}

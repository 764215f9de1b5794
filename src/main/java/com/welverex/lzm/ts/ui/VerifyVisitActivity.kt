/*
 * Shows a visitor-verification push message and lets the user confirm or refuse the visit through
 * VisitorVm, showing the outcome in two buttons. The screen is opened through ARouter with a
 * serialized PushMessage. setup builds the title bar and reads the message; when the message's
 * verifyStatus is 0, it shows a loading dialog and fetches the current status. updateStatus maps a
 * status code to the buttons' text, visibility and enabled state. A click stores the chosen action
 * in the shared status field and calls changeVisitStatus, whose result either saves the updated
 * message through PushServiceHelper or shows a failure tip and fetches the status again, at most
 * once per click.
 */
package com.welverex.lzm.ts.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.ui.vm.VisitorVm

import kotlinx.android.synthetic.main.ts_activity_visitor_verify.*

@Route(path = "/ts/VerifyVisitActivity")
class VerifyVisitActivity : BaseActivity(), View.OnClickListener {
    // Stays null if the extra is missing or is not a PushMessage, and then no status is loaded or
    // changed.
    private var message: PushMessage? = null
    private lateinit var visitorVm: VisitorVm
    private var loadingDialog: LoadingDialog? = null
    // The last action chosen, CONFIRM or REFUSE, written in onClick and read again in
    // onChangeStatus. It starts at 0.
    private var status = 0

    companion object {
        private const val MESSAGE_KEY = "message"
        /**
         * These values equal the status codes 2 and 3 that updateStatus draws as confirmed and
         * refused.
         */
        private const val CONFIRM = 2
        private const val REFUSE = 3

        /**
         * The message may be null. The screen then shows no content, and clicks do nothing.
         */
        fun lunch(context: Context, message: PushMessage?) {
            ARouterUtil.getARouter().build("/ts/VerifyVisitActivity").apply {
                withSerializable(MESSAGE_KEY, message)
            }.navigation(context)
        }
    }

    override fun setup() {
        setContentView(R.layout.ts_activity_visitor_verify)

        // Title bar: bold centered title, back button on the left, hidden text action on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_verify_visitor)
        titleView.visibility = View.VISIBLE
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        titleBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // A failure in the color lookup or in the translucent status bar call is printed, and
        // setup goes on, so light mode and the rest still run.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, titleBar)

        visitorVm = ViewModelProviders.of(this).get(VisitorVm::class.java)
        loadingDialog = LoadingDialog(this, ResUtil.str(R.string.data_loading))
        tvConfirm.setOnClickListener(this)
        tvRefuse.setOnClickListener(this)

        // as? gives null rather than throwing when the extra has another type.
        message = intent.getSerializableExtra(MESSAGE_KEY) as? PushMessage
        message?.let {
            tv_content.text = it.content
            // The stored status is drawn first so the buttons appear at once. Only status 0 starts
            // a server fetch, whose result then redraws the buttons.
            updateStatus(it.verifyStatus)

            if (it.verifyStatus == 0) {
                loadingDialog?.show()
                getVisitStatus(it.recordId)
            }
        }
    }


    // Limits the failure tip and the status re-fetch to one per click. onClick resets it to 0.
    private var count = 0

    // Status 1 shows both buttons, with the pass label on an enabled confirm button. Statuses 2
    // and 3 hide refuse and show a disabled confirm button with the confirmed or refused text. Any
    // other value, including 0, shows a disabled button with the have-to-deal-with label, so no
    // action is left.
    private fun updateStatus(status: Int) {
        when (status) {
            1 -> {
                tvRefuse.visibility = View.VISIBLE
                tvConfirm.visibility = View.VISIBLE
                tvConfirm.setText(R.string.pass)
                tvConfirm.isEnabled = true
            }
            2 -> {
                tvRefuse.visibility = View.GONE
                tvConfirm.visibility = View.VISIBLE
                tvConfirm.setText(R.string.already_confirm)
                tvConfirm.isEnabled = false
            }
            3 -> {
                tvRefuse.visibility = View.GONE
                tvConfirm.visibility = View.VISIBLE
                tvConfirm.setText(R.string.already_refused)
                tvConfirm.isEnabled = false
            }
            else -> {
                tvRefuse.visibility = View.GONE
                tvConfirm.visibility = View.VISIBLE
                tvConfirm.setText(R.string.have_to_deal_with)
                tvConfirm.isEnabled = false
            }
        }
    }

    private fun getVisitStatus(recordId: Int) {
        // Observes the LiveData the vm returns for this call, tied to this activity's lifecycle.
        // States other than Success and Failure change nothing.
        visitorVm.getVisitStatus(recordId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // The status is read as a Double and truncated with toInt, so 2.0 becomes 2.
                    val status = it.data!!["status"] as Double
                    onStatusResult(true, status.toInt(), null)
                }
                ResourceState.Failure -> {
                    // A failed fetch is passed on as a success with status 0, so updateStatus
                    // takes its else branch and shows the disabled label.
                    onStatusResult(true, 0, null)
                }
            }
        })
    }

    // Closes the loading dialog in every case before any redraw.
    private fun onStatusResult(isSuccess: Boolean, status: Int, msg: String?) {
        loadingDialog?.close()
        if (isSuccess) {
            updateStatus(status)
        }
    }

    private fun changeVisitStatus(recordId: Int, status: Int) {
        visitorVm.changeVisitStatus(recordId, status).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    onChangeStatus(true, null)
                }
                ResourceState.Failure -> {
                    onChangeStatus(false, null)
                }
            }
        })
    }

    // On success, the decision is written into the message and handed to PushServiceHelper, so the
    // stored copy matches it. updateStatus(status) then shows the confirm button again, disabled
    // and with the matching text, undoing the GONE set just before it.
    private fun onChangeStatus(isSuccess: Boolean, msg: String?) {
        loadingDialog?.close()
        if (isSuccess) {
            TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title), ResUtil.str(R.string.confirm_success))
            tvConfirm.visibility = View.GONE
            tvRefuse.visibility = View.GONE
            // message is non-null here because changeVisitStatus is only called from onClick
            // inside message?.let.
            message!!.verifyStatus = if (status == CONFIRM) CONFIRM else REFUSE
            PushServiceHelper.putMsg(message)
            updateStatus(status)
        } else {
            // Only the first failure after a click shows the fail tip. After 1500 ms the tip
            // closes and the status is fetched again to redraw the buttons. The delay is posted on
            // llBtnArea.
            if (count == 0) {
                ++count
                val dialog = QMUITipDialog.Builder(this)
                        .setTipWord(getString(R.string.operate_failed)).setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL).create()
                dialog.show()
                llBtnArea.postDelayed({
                    dialog.dismiss()
                    getVisitStatus(message!!.recordId)
                }, 1500)
            }
        }
    }

    // Any other view id leaves status unchanged. setup registers this listener only on tvConfirm
    // and tvRefuse.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvConfirm -> status = CONFIRM
            R.id.tvRefuse -> status = REFUSE
        }
        // Reset so that a failure of this new attempt can show the tip and re-fetch again.
        count = 0
        message?.let {
            loadingDialog?.show()
            changeVisitStatus(it.recordId, status)
        }
    }
}

/*
 * A sign-in button whose label, colours and spinner follow the shared
 * AutoCheckInStatus.checkInStatus together with the bound patrol's signType. setCheckInStatus
 * binds a Patrol, forces the status to CLOSED when Bluetooth is off, and redraws. The start and
 * stop methods change the shared status, the view and the BleUtil card search together. Because
 * the status lives in a shared object, creating a new button resets it to CLOSED for every other
 * reader.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.util.setC1
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.patrol.Patrol
import cn.welverex.sbp.utils.AutoCheckInStatus
import cn.welverex.sbp.utils.BleUtil
import cn.welverex.sbp.utils.CheckInStatus
import kotlinx.android.synthetic.main.sbp_layout_auto_sign_in_btn.view.*

class AutoSignInButton(context: Context, attr: AttributeSet)
    : ConstraintLayout(context, attr) {

    // Set to -1 in init, which matches no branch in setTextTxt, so the label keeps its layout text
    // until a Patrol is bound.
    var signType = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_auto_sign_in_btn, this, true)
        AutoCheckInStatus.checkInStatus = CheckInStatus.CLOSED
        signType = -1
    }

    fun setCheckInStatus(item: Patrol) {
        signType = item.signType
        // If Bluetooth is enabled, the existing shared status is kept as it is.
        if (!BleUtil.isBleEnable()) {
            AutoCheckInStatus.checkInStatus = CheckInStatus.CLOSED
        }
        showAutoCheckInIsEnableView(AutoCheckInStatus.checkInStatus)
        progressBar.setC1(context)
    }

    // This does more than set the label. Type 2 or 3 also closes the shared status and stops the
    // card search. Type 1 starts the search on bleNfcDevice when the status is OPENED.
    private fun setTextTxt() {
        when (signType) {
            1 -> {
                tvAutoSignIn.text = "自动\n签到"
                if (AutoCheckInStatus.checkInStatus == CheckInStatus.OPENED) {
                    BleUtil.startAutoSearchCard(BleUtil.bleNfcDevice)
                }
            }
            2 -> {
                AutoCheckInStatus.checkInStatus = CheckInStatus.CLOSED
                BleUtil.stopAutoSearchCard()
                tvAutoSignIn.text = "手动\n签到"
            }
            3 -> {
                AutoCheckInStatus.checkInStatus = CheckInStatus.CLOSED
                BleUtil.stopAutoSearchCard()
                tvAutoSignIn.text = "扫码\n签到"
            }
        }
    }

    private fun showAutoCheckInIsEnableView(checkInStatus: CheckInStatus) {

        // Only the combination of OPENED and signType 1 shows the cancel label with the spinner on
        // a grey background. Every other combination shows the type's normal label on the c1
        // background.
        if (checkInStatus == CheckInStatus.OPENED) {
            // 启动自动签到
            if (signType == 1) {
                tvAutoSignIn.text = "取消\n签到"
                progressBar.show()
                tvAutoSignIn.setTextColor(ContextCompat.getColor(context, R.color.c5))
                // This cast throws ClassCastException if the layout's background is not a
                // GradientDrawable.
                val drawable = tvAutoSignIn.background as GradientDrawable
                drawable.setColor(Color.parseColor("#D7D7D7"))
            } else {
                setTextTxt()
                progressBar.hide()
                tvAutoSignIn.setTextColor(ContextCompat.getColor(context, R.color.c11))
                val drawable = tvAutoSignIn.background as GradientDrawable
                drawable.setColor(ContextCompat.getColor(context, R.color.c1))
            }
        } else {
            setTextTxt()
            progressBar.hide()
            tvAutoSignIn.setTextColor(ContextCompat.getColor(context, R.color.c11))
            val drawable = tvAutoSignIn.background as GradientDrawable
            drawable.setColor(ContextCompat.getColor(context, R.color.c1))
        }
    }

    // 停止自动签到巡更
    fun stopAutoSignInPatrol() {
        AutoCheckInStatus.checkInStatus = CheckInStatus.CLOSED
        showAutoCheckInIsEnableView(CheckInStatus.CLOSED)
        BleUtil.stopAutoSearchCard()
    }

    // 启动自动签到巡更
    fun startCheckInPatrol() {
        AutoCheckInStatus.checkInStatus = CheckInStatus.OPENED
        showAutoCheckInIsEnableView(CheckInStatus.OPENED)
        // Stops any running search before starting a new one on BleUtil.bleNfcDevice.
        BleUtil.stopAutoSearchCard()
        BleUtil.startAutoSearchCard(BleUtil.bleNfcDevice)
    }

    //内置NFC启动自动巡更
    fun startCheckInNfcPatrol() {
        // Unlike startCheckInPatrol, this starts no BLE search; only the shared status and the
        // display change.
        AutoCheckInStatus.checkInStatus = CheckInStatus.OPENED
        showAutoCheckInIsEnableView(CheckInStatus.OPENED)
    }
}

/*
 * Handles a tap on the auto sign-in button by branching on its signType and on the Bluetooth
 * state. Any signType other than 1 does a manual check-in of the first waiting task. For signType
 * 1 without a usable Bluetooth link it falls back to NFC: it shows the NFC search dialog, enables
 * foreground dispatch, and either offers to cancel an OPENED auto check-in or sets it OPENED. With
 * Bluetooth it connects first or toggles the check-in UI, sharing state through the fragment and
 * AutoCheckInStatus.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.content.DialogInterface
import android.view.View

import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import cn.welverex.sbp.ui.widget.AutoSignInButton
import cn.welverex.sbp.utils.AutoCheckInStatus
import cn.welverex.sbp.utils.BleUtil
import cn.welverex.sbp.utils.CheckInStatus

private class CheckInClickListener(
    private val fragment: PatrolRouteFragment
) : View.OnClickListener {

    /**
     * Looked up from the fragment's current view on every access, so it needs the view to exist.
     */
    private val autoSignInBtn: AutoSignInButton
        get() = fragment.view!!.findViewById(R.id.autoSignInBtn)

    override fun onClick(view: View) {
        /*
         * 获取第一条任务的 pointId，
         * 签到类型为 3 时重置点位为空
         */
        val pointId = fragment.mPatrolData?.waitingPatrolList?.getOrNull(0)?.pointId ?: -1
        // The first waiting task's pointId, or -1 when there is none, marks the clicked item in
        // the adapter; signType 3 clears the mark instead.
        if (autoSignInBtn.signType != 3) {
            fragment.mRouterListAdapter.clickItemPointId = pointId
        } else {
            fragment.mRouterListAdapter.clickItemPointId = null
        }

        // For example, signType 3 calls toCheckIn with the first waiting task, and nothing happens
        // when that list is empty or missing.
        if (autoSignInBtn.signType != 1) {
            //手动打卡
            val waitingPatrolTask = fragment.mPatrolData?.waitingPatrolList?.getOrNull(0)
            waitingPatrolTask?.let {
                fragment.toCheckIn(autoSignInBtn.signType, it.pointId, it)
            }
            return
        }

        //自动打卡初始化
        /*
         * 蓝牙已开启且已连接则表示蓝牙可用，
         * 不可用的话通过nfc打卡
         */
        if (!BleUtil.isBleEnable || !BleUtil.isConnected) {
            // Without an NFC adapter this check is skipped; only a present but disabled adapter
            // shows the toast and stops here.
            fragment.mNfc?.let {
                if (!it.isEnabled) {
                    fragment.toast("NFC功能未开启，请打开NFC功能")
                    return
                }
            }

            fragment.mNfcManualFlag = true

            //nfc打卡的点位
            /*
             * pointId !!!
             * 只用于nfc打卡的nfcDialog2中
             */
            val pointId: Int? = fragment.mPatrolData?.waitingPatrolList?.getOrNull(0)?.pointId

            /*
             * 显示搜索nfc的dialog
             */
            fragment.nfcDialog2.show(fragment.requireActivity().supportFragmentManager, "", pointId)

            // Any exception in this block is ignored; if enableForegroundDispatch throws, the
            // status switch below is skipped and checkInStatus stays as it was.
            try {
                fragment.mNfc?.enableForegroundDispatch(fragment.requireActivity(), fragment.mPendingIntent, null, null)

                // OPENED asks before cancelling; any other status means this tap turns NFC auto
                // check-in on.
                when (AutoCheckInStatus.checkInStatus) {
                    CheckInStatus.OPENED -> {
                        TipManager.showDialog(
                            mActivity = fragment.requireActivity(),
                            title = "温馨提示",
                            message = "是否要取消自动签到",
                            positiveText = "立即取消",
                            listenOnClickPositive = DialogInterface.OnClickListener { _, _ ->
                                //取消自动打卡
                                fragment.stopCheckInUI()
                                fragment.mNfcClickFlag = false
                            },
                            negativeText = "暂不取消",
                            listenOnClickNegative = DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                            }
                        )
                    }

                    else -> {
                        //点击 nfc 代表开启自动打卡！
                        fragment.mNfcClickFlag = true
                        //自动打卡状态
                        AutoCheckInStatus.checkInStatus = CheckInStatus.OPENED
                    }
                }

            } catch (_: Exception) {
            }

            // True after the else branch and also when it was already OPENED, since the cancel
            // dialog does not block, so the button starts NFC patrol in both cases.
            if (AutoCheckInStatus.checkInStatus == CheckInStatus.OPENED) {
                //这里checkInStatus状态为OPENED说明之前是做到NFC自动打卡
                AutoCheckInStatus.checkInStatus = CheckInStatus.OPENED
                autoSignInBtn.startCheckInNfcPatrol()
            }

        } else {
            if (!BleUtil.isConnectBleNfcDevice) {
                // BleConnectionStatusListener.connected promotes OPENING to OPENED once the device
                // connects.
                AutoCheckInStatus.checkInStatus = CheckInStatus.OPENING
                fragment.tryConnectDeviceAndStartCheckIn()
            } else {
                //设备处于蓝牙连接状态
                when (AutoCheckInStatus.checkInStatus) {

                    // On a connected device the tap toggles: OPENED offers to stop, any other
                    // status starts the check-in UI.
                    CheckInStatus.OPENED -> {
                        TipManager.showDialog(
                            mActivity = fragment.requireActivity(),
                            title = "温馨提示",
                            message = "是否要取消自动签到",
                            positiveText = "立即取消",
                            listenOnClickPositive = DialogInterface.OnClickListener { _, _ ->
                                fragment.stopCheckInUI()
                            },
                            negativeText = "暂不取消",
                            listenOnClickNegative = DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                            },
                        )
                    }

                    else -> {
                        fragment.startCheckInUI()
                    }
                }

            }
        }
    }
}

/*
 * Handles card data from the reader. It acts only when the first waiting patrol point has sign
 * type 1, and then checks in that point by BLE.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import androidx.lifecycle.lifecycleScope

import cn.welverex.sbp.utils.ReadCardDataListener

/**
 * @Description: 巡更任务详情页读卡监听
 */
class PatrolReadCardDataListener(private val fragment: PatrolRouteFragment) :
    ReadCardDataListener {

    override fun receiverData(data: String) {
        // Missing patrol data or an empty waiting list means the read is ignored.
        fragment.mPatrolData?.waitingPatrolList?.getOrNull(0)?.apply {
            if (signType == 1) {
                // checkIn is a suspend function, so it runs in a coroutine that starts once the
                // fragment is resumed.
                fragment.lifecycleScope.launchWhenResumed {
                    // 卡号从 "SE" 开始截取到末尾
                    val index = data.indexOf("SE")
                    // Example: data "xxSE01" gives card "SE01", and data without "SE" fails the
                    // check-in.
                    if (index != -1) {
                        fragment.checkIn(
                            data.substring(index),
                            "",
                            pointId,
                            "",
                            CheckInMethod.BLE
                        )
                    } else {
                        fragment.checkInFail()
                    }
                }
            }
        }
    }
}

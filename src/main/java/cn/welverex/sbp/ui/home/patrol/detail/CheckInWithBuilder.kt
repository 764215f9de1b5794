/*
 * Checks in the patrol's point by BLE, passing the builder's text as card number.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import cn.welverex.sbp.bean.home.patrol.Patrol

internal suspend fun PatrolRouteFragment.checkInWithBuilder(
    patrol: Patrol,
    builder: StringBuilder
) {
    checkIn(builder.toString(), "", patrol.pointId, "", CheckInMethod.BLE)
}

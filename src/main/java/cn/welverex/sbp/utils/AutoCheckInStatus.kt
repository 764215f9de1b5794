/*
 * Holds the shared card-swipe state, starting as CLOSED, which the connect action reads.
 */
package cn.welverex.sbp.utils

object AutoCheckInStatus {
    var checkInStatus: CheckInStatus = CheckInStatus.CLOSED
}

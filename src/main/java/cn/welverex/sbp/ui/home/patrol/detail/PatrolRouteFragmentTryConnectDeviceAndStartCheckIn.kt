/*
 * Runs the fragment's connect-and-check-in block once its lifecycle is at least RESUMED,
 * suspending until then.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import androidx.lifecycle.whenResumed

class PatrolRouteFragmentTryConnectDeviceAndStartCheckIn(private val fragment: PatrolRouteFragment) {

    suspend fun resumeCheckIn()=fragment.lifecycle.whenResumed { fragment.tryConnectDeviceAndStartCheckInBlock()}
}

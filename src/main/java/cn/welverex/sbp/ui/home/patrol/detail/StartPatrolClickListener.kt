/*
 * Starts the patrol for the fragment's task on click and refreshes the fragment only when the
 * server result reports success; loading and error states are ignored.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.view.View

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.sbp.utils.result

private class StartPatrolClickListener(
    private val fragment: PatrolRouteFragment
): View.OnClickListener {
    override fun onClick(view: View) {

        //NFC和蓝牙打卡时的图片地址
        fragment.mContentImgPath = ""

        // Observed with the fragment as lifecycle owner, so the result is dropped once it is
        // destroyed.
        fragment.sbpNewVm.startPatrol(fragment.taskId).observe(fragment) {
            when (it.state) {
                ResourceState.Success -> {
                    val isSuccess = it.data.result()
                    if (isSuccess) {
                        fragment.refreshData()
                    }
                }

                else -> {
                }
            }
        }
    }
}

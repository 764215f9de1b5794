/*
 * Uploads the offline patrol check-ins held in a shared reference and handles the server reply on
 * the fragment's lifecycle. Nothing is sent when tasks is null or toRequestBody gives null. When
 * the reply succeeds and result() is true, the local sign-up records are cleared, success audio
 * plays and the fragment refreshes. Otherwise the fragment's failure audio plays.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.sbp.bean.home.patrol.LocalPatrolCheckBe
import cn.welverex.sbp.config.toRequestBody
import cn.welverex.sbp.data.SbpDb
import cn.welverex.sbp.utils.playCheckInSuccessAudio
import cn.welverex.sbp.utils.result

import com.orhanobut.logger.Logger

import kotlin.jvm.internal.Ref

class PatrolRouteFragmentUploadDataRunnable(
    private val fragment: PatrolRouteFragment,
    private val localPatrolCheckBe: Ref.ObjectRef<LocalPatrolCheckBe>
) : Runnable {

    override fun run() {
        val localBean = localPatrolCheckBe.element
        Logger.d("========xungengshuju$localBean")
        localBean.tasks?.let {
            it.toRequestBody()?.let { body ->
                fragment.sbpVm.patrolOfflineCheckIn(body).observe(fragment) {
                    when (it.state) {
                        ResourceState.Success -> {
                            //清空离线数据  如果发送成功
                            if (it.data.result()) {
                                // Deleting only on a true result keeps the offline records for a
                                // later retry when the server rejects them.
                                SbpDb.get()
                                    .signUpDao()
                                    .deleteAll()
                            }
                            // 如果网络连接
                            if (AppUtils.isNetworkConnected(fragment.requireContext())) {
                                // This runs for any successful reply, whatever result() returns.
                                fragment.requetNewWork()
                            }
                            if (it.data.result()) {
                                fragment.requireActivity().playCheckInSuccessAudio()
                                fragment.refreshData()
                            } else {
                                fragment.checkInFail()
                            }

                        }
                        ResourceState.Failure -> {
                            // Transport failure keeps the local records and only plays the failure
                            // audio.
                            fragment.checkInFail()
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }
}

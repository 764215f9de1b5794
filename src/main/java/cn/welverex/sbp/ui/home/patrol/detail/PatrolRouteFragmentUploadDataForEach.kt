/*
 * Callback taking one string per call that wraps the PatrolCheckInBean's fields into a
 * single-entry CheckInDTOs list and appends it as a new Tasks under taskId to the shared tasksList
 * reference. Every call appends its own Tasks, so three strings give three Tasks with the same
 * taskId.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import cn.welverex.sbp.bean.home.patrol.CheckInDTOs
import cn.welverex.sbp.bean.home.patrol.PatrolCheckInBean
import cn.welverex.sbp.bean.home.patrol.Tasks

import kotlin.jvm.internal.Ref

class PatrolRouteFragmentUploadDataForEach(
    private val pBean: PatrolCheckInBean,
    private val taskId: String,
    private val fragment: PatrolRouteFragment,
    private val tasksList: Ref.ObjectRef<MutableList<Tasks>>
) : (String) -> Unit {

    override fun invoke(it: String) {
        //构建完整sign数据
        val checkInDtoList = mutableListOf<CheckInDTOs>()
        // The incoming string takes the second slot, between pointId and content.
        checkInDtoList.add(
            CheckInDTOs(
                pBean.pointId.toString(),
                it,
                pBean.content.toString(),
                pBean.type.toString(),
                pBean.nfcCode.toString(), pBean.signTime.toString()
            )
        );
        tasksList.element.add(Tasks(taskId, checkInDtoList));
    }
}

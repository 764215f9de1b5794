/*
 * Builds an upload task for a patrol check-in each time it is called with a scene photo value.
 * Each call puts the bean's fields and that string into a single check-in entry. It then appends a
 * Tasks entry with the fixed taskId to the list shared through the Ref.
 */
package cn.welverex.sbp.ui.home

import cn.welverex.sbp.bean.home.patrol.CheckInDTOs
import cn.welverex.sbp.bean.home.patrol.PatrolCheckInBean
import cn.welverex.sbp.bean.home.patrol.Tasks

import kotlin.jvm.internal.Ref

class UploadDataForEachLambda(private val pBean:PatrolCheckInBean,private val taskId:String,private val fragment:SbpHomeFragment,private val tasksList: Ref.ObjectRef<MutableList<Tasks>>):(String)->Unit {
    override fun invoke(it: String) {

        val checkInDTOList = mutableListOf<CheckInDTOs>()

        checkInDTOList.add(
            CheckInDTOs(
                pointId = pBean.pointId.toString(), // 打卡点Id
                scenePhoto = it, // 模板uuid
                content = pBean.content.toString(), // 打卡编码
                type = pBean.type.toString(),
                nfcCode = pBean.nfcCode.toString(),
                signTime = pBean.signTime.toString() // 记录签到时间
            )
        )
        tasksList.element.add(
            Tasks(taskId, checkInDTOList)
        )
    }
}

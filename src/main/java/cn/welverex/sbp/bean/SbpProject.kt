/*
 * Project id and name, with 1 or 0 flagging the default; two ids are named.
 */
package cn.welverex.sbp.bean

data class SbpProject(
    val projectId: Int, // 15
    val projectName: String,
    val isDefaultProject: Int // 1、0
) {
    companion object {
        const val PROJECT_ID_BANTIAN = 15
        const val PROJECT_ID_XINCHENG = 16
    }
}

/*
 * Holds just a project's id and name, without the default flag.
 */
package cn.welverex.sbp.bean

data class SbpUpdateProjectBean(
    val projectId: Int, // 15
    val projectName: String
)

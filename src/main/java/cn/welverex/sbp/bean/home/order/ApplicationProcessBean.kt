/*
 * Wraps a process as its list of ApTask entries.
 */
package cn.welverex.sbp.bean.home.order

data class ApplicationProcessBean(
    val apTasks: List<ApTask>
)

/*
 * Groups the three home task entries; show() counts a missing tickets entry as visible.
 */
package cn.welverex.sbp.bean.home

data class SbpHomeTaskBean(
        val patrol:SbpHomeTaskItemBean,
        val inspect:SbpHomeTaskItemBean,
        val tickets:SbpHomeTaskItemBean?,//工单可能没该字段
)

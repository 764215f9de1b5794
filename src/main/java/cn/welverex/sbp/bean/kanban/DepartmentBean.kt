/*
 * Holds a single mutable click flag that can be changed in place.
 */
package cn.welverex.sbp.bean.kanban

data class DepartmentBean(
        var clickFlag: Boolean
)

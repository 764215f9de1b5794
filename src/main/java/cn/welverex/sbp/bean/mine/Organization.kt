/*
 * A department tree node holding nested subdepartments, its direct contacts, and changeable root
 * and selection flags.
 */
package cn.welverex.sbp.bean.mine

data class Organization(
    val children: List<Organization>,
    val contacts: List<Ungroup>,
    val departmentId: Int,
    val departmentName: String,
    var isRoot: Boolean = false,
    var check: Boolean = false
)

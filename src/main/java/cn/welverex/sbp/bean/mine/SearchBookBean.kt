/*
 * Holds contacts found by a search together with one shared avatar value.
 */
package cn.welverex.sbp.bean.mine

data class SearchBookBean(
    val avatar: String,
    val contacts: List<Ungroup>
)

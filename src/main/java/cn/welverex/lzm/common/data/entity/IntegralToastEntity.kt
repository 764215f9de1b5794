/*
 * Immutable holder for a toast's show flag, rule type and text.
 */
package cn.welverex.lzm.common.data.entity

data class IntegralToastEntity(
    val isShow: Int,
    val ruleType: Int,
    val toastContent: String
)

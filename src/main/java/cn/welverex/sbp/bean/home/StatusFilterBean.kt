/*
 * Pairs a numeric status code with its display name, and is Serializable.
 */
package cn.welverex.sbp.bean.home

import java.io.Serializable

data class StatusFilterBean(
        val statusCode: Int,
        val statusName: String
) : Serializable

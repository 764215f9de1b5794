/*
 * Numeric bounds for a field plus a type code; only minValue can be reassigned.
 */
package cn.welverex.lzm.connector.form

data class NumberValueEntity(
    val maxValue: Number,
    var minValue: Number,
    val numberType: Int//1""小数   2：  整数
)

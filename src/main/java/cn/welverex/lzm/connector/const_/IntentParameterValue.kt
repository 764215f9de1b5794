/*
 * Mall type values: 1 marks the food mall, 2 the regular mall.
 */
package cn.welverex.lzm.connector.const_

object IntentParameterValue {

    // 美食商城
    const val MALL_TYPE_FOOD = 1
    // 普通商城
    const val MALL_TYPE_MALL = 2
}

/*
 * Holds string keys for intent parameters: goods group, mall type, benefit ID and whether the mall
 * index may go back.
 */
package cn.welverex.lzm.connector.const_

object IntentParameterKey {
    /**
     * 原商品组别
     */
    const val EC_GOODS_GROUP = "ec_goods_group"

    /**
     * 商城类型
     */
    const val MALL_TYPE = "mall_type"

    /**
     * 增益ID
     */
    const val BENEFIT_ID = "benefit_Id"

    // 首页是否可返回
    const val EC_MALL_INDEX_CAN_BACK = "ec_mall_index_can_back"
}

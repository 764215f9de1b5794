/*
 * Holds relative endpoint paths. ADDRESS_SAVE and ADDRESS_INFO share one path, and VISITOR_STATUS
 * needs its {recordId} placeholder filled in.
 */
package com.welverex.lzm.ts.api

object TsApi {

    /**
     * 建筑物地址信息
     */
    const val BUILDING_ADDRESS = "business/v1/building/addresses"

    /**
     * 建筑物地址信息
     */
    const val SBP_BUILDING_ADDRESS = "sbp/tik/v1/bud/floors"

    /**
     * 保存用户所选择的地址信息
     */
    const val ADDRESS_SAVE = "business/v1/user/addresses"

    /**
     * 获取用户所选择的地址信息
     */
    const val ADDRESS_INFO = "business/v1/user/addresses"

    /**
     * 修改访客状态
     */
    const val VISITOR_STATUS = "business/v1/visitor/records/{recordId}/status"
}

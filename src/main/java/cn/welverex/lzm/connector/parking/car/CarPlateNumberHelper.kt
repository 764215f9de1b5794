/*
 * Forwards clear to a CarPlateNumberService fetched once through an ARouter path; does nothing if
 * the lookup yields null.
 */
package cn.welverex.lzm.connector.parking.car

import cn.welverex.lzm.common.util.ARouterUtil

object CarPlateNumberHelper {
    private val impl: CarPlateNumberService? by lazy{
        ARouterUtil.navigation("/parking/CarPlateNumberServiceImpl") as CarPlateNumberService?
    }

    fun clear() {
        impl?.clear()
    }
}

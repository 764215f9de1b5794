package cn.welverex.lzm.connector.parking.car

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 车牌号相关业务接口
 */
interface CarPlateNumberService: IProvider {
    /**
     * 清空车牌号缓存
     */
    fun clear()
}

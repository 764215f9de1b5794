/*
 * Callback that receives the building, floor and doorplate picked in an address selection; any of
 * them may be null.
 */
package cn.welverex.lzm.connector.address.service

import cn.welverex.lzm.connector.address.bean.AddressFloorInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.connector.address.bean.Doorplate

interface AddressSelectedListener {

    fun onSelected(building: BuildingInfo?, floor: AddressFloorInfo?, door: Doorplate?)
}

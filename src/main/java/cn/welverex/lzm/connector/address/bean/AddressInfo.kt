/*
 * Serializable holder for one delivery address. Every field is mutable and starts empty, with both
 * ids at 0 until a pick or a typed address sets them.
 */
package cn.welverex.lzm.connector.address.bean

import java.io.Serializable

/**
 * The user's delivery address: receiver, phone, and either a building/floor/doorplate picked in
 * the park (ids) or a typed address (buildingId 0).
 */
class AddressInfo : Serializable {
    var userName: String? = null
    var userTel: String? = null
    var buildingId: Int = 0
    var floorId: Int = 0
    var doorplateId: String? = null
    var address: String? = null
}

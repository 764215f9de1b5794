/*
 * Serializable holder of a Bluetooth device's address, name and timestamp, whose equality ignores
 * the timestamp.
 */
package cn.welverex.sbp.ble.card

import java.io.Serializable

data class BleDevice(
        /**
         * 蓝牙设备地址
         */
        val address: String,

        /**
         * 蓝牙设备名称
         */
        val name: String,

        /**
         * 时间戳
         */
        val systemCurrentTime: Long

): Serializable {

    // 只按地址和名称判断是否为同一设备，不比较时间戳
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BleDevice

        if (address != other.address) return false
        if (name != other.name) return false

        return true
    }

    /**
     * Hashes the same two fields that equals compares, so repeat sightings of one device with
     * different timestamps land on one key in sets and maps.
     */
    override fun hashCode(): Int {
        var result = address.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }
}

/*
 * Gson type token that keeps the ArrayList<BleDevice> element type for generic deserialization.
 */
package cn.welverex.sbp.utils

import cn.welverex.sbp.ble.card.BleDevice
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class BondedDeviceListToken : TypeToken<ArrayList<BleDevice>>()

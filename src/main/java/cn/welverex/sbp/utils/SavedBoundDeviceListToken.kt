/*
 * Gson type token for ArrayList<BleDevice>, with the same type as the bonded-device token.
 */
package cn.welverex.sbp.utils

import cn.welverex.sbp.ble.card.BleDevice
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class SavedBoundDeviceListToken : TypeToken<ArrayList<BleDevice>>()

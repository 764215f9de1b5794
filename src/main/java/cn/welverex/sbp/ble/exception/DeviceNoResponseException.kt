package cn.welverex.sbp.ble.exception

/**
 * Stand-in: the card reader did not answer a command, which here means it is not connected.
 */
class DeviceNoResponseException(message: String) : Exception(message)

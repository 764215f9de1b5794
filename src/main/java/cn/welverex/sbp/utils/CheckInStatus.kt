package cn.welverex.sbp.utils

/**
 * 刷卡状态
 */
enum class CheckInStatus {
    /**
     * 关闭
     */
    CLOSED,

    /**
     * 正在打开
     */
    OPENING,

    /**
     * 打开
     */
    OPENED
}

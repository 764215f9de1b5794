package cn.welverex.lzm.common.event

/**
 * @description 刷新token失败事件
 */
data class RefreshTokenFailed(val message: String = "")

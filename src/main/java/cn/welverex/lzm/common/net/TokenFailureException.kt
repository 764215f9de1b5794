/*
 * Unchecked exception with a fixed message saying token refresh failed.
 */
package cn.welverex.lzm.common.net

class TokenFailureException: RuntimeException("刷新token失败，返回登录界面")

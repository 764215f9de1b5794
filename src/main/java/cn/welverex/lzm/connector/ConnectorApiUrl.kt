/*
 * Relative request paths for the SDW login endpoints, matching the paths in ConnectorService's
 * annotations.
 */
package cn.welverex.lzm.connector

public object ConnectorApiUrl {
    /**
     * SDW：登录，获取跳转链接
     */
    public const val sdw_login: String = "business/thirdpart/sdw/v1/login_url"

    /**
     * SDW：登录日志
     */
    public const val sdw_login_log: String = "business/thirdpart/sdw/v1/login_logs"
}

/*
 * Key names for passing express recipient request data, as a plain string or as JSON.
 */
package cn.welverex.lzm.connector

public object ExpressConfig {
    /**
     * **请求**key,普通string
     */
    public const val EXPRESS_REQUEST_BEAN_KEY: String = "ExpressRecipientBean"

    /**
     * **请求**key,json
     */
    public const val EXPRESS_REQUEST_BEAN_JSON_KEY: String = "ExpressRecipientBeanJSON"
}

package cn.welverex.lzm.common.util

/**
 * Whether the text is a mainland mobile number: 11 digits starting with 1 and then 3 to 9.
 */
fun isMobileNO(mobile: String?): Boolean = mobile != null && Regex("^1[3-9]\\d{9}$").matches(mobile)

/**
 * Whether the text is a web address, starting with http:// or https://.
 */
fun isHttpStart(url: String?): Boolean =
    url != null && (url.startsWith("http://", true) || url.startsWith("https://", true))

/**
 * Whether the text is made of digits only, as typed into a number field.
 */
fun String.isNumeric(): Boolean = isNotEmpty() && all { it in '0'..'9' }

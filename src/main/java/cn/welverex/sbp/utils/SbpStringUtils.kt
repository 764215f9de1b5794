/*
 * Formats a phone string with its middle digits masked, and maps gender codes to display text.
 */
package cn.welverex.sbp.utils

fun String?.covertPhone(): String {
    if(isNullOrBlank()){
        return ""
    }
    if(this.length<6){
        return this
    }
    // For "13812345678" (11 chars) it keeps "13", adds 6 stars and appends "678".
    var str = this.substring(0, 2)
    val endStr = this.substring(length - 3, length)
    for (i in 0 until length - 5) {
        str += "*"
    }
    str += endStr
    return str
}

/**
 * Any code other than 1 or 2, including null, gives an empty string.
 */
fun Int?.covertGender(): String {
    var gender = ""
    when (this) {
        1 -> gender = "男"

        2 -> gender = "女"
    }
    return gender
}

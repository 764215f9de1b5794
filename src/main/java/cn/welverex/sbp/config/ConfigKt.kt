/*
 * Shared Gson instance built lazily on first use, plus extensions turning any object into a JSON
 * request body and strings into Int.
 */
@file:JvmName("ConfigKt")

package cn.welverex.sbp.config

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

val gson: Gson by lazy { Gson() }

fun Any.toRequestBody(): RequestBody {
    return RequestBody.create("application/json".toMediaTypeOrNull(), gson.toJson(this))
}

/**
 * Null gives 0; unparsable input like "12a" prints the stack trace and gives 0.
 */
fun String?.safe2Int(): Int {
    var result = 0
    try {
        this?.let {
            result = Integer.parseInt(it)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

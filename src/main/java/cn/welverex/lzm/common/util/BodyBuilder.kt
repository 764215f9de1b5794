/*
 * Builds JSON OkHttp request bodies in two ways. Chained put calls fill one JSONObject that build
 * serialises, or a companion method builds the body in one step from a Gson-serialised object or a
 * raw string.
 */
package cn.welverex.lzm.common.util

import com.google.gson.Gson

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

class BodyBuilder {

    private val json = JSONObject()

    fun put(key: String?, value: Any?): BodyBuilder {
        try {
            // A JSONException is printed and that entry skipped. The builder is still returned, so
            // chaining continues.
            json.put(key, value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return this
    }

    fun build(): RequestBody {
        return RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
    }


    companion object {
        private val gson = Gson()

        fun build(obj: Any?): RequestBody {
            return RequestBody.create("application/json".toMediaTypeOrNull(), gson.toJson(obj))
        }

        fun build(body: String?): RequestBody {
            // A null string becomes an empty body.
            return RequestBody.create("application/json".toMediaTypeOrNull(), body ?: "")
        }
    }
}

/*
 * Wraps an OkHttp Response in an Exception so the response can be thrown and read where it is
 * caught.
 */
package cn.welverex.lzm.common.util

import okhttp3.Response

internal class ErrorResponse(val response: Response) : Exception()

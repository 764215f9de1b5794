package cn.welverex.lzm.common.util

import com.google.gson.Gson

/** The one Gson the app shares. */
val gson: Gson by lazy { Gson() }

@JvmName("obtainGson")
fun getGson(): Gson = gson

/*
 * Private enum of three Retrofit modes, visible only within this file.
 */
package cn.welverex.lzm.common.net

private enum class RetrofitType {
    NORMAL,//普通带登录信息的token
    CACHE,//缓存retrofit
    FORCE_CACHE;
}

package cn.welverex.lzm.scaffold.data.bean

/**
 * Tabbar颜色集合
 */
data class TitleColor(
    val normal: String = "#999999",
    val activated: String = "#FFD2A147")

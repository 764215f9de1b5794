package cn.welverex.sbp.dialog

/**
 * 选择文本数据
 * @param select 是否选中
 */
internal data class SelectTextEntity(
    val text: String,
    var select: Boolean = false
)

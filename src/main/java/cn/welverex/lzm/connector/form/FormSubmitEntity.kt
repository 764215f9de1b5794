package cn.welverex.lzm.connector.form

/**
 * 模板相关数据提交对象
 */
data class FormSubmitEntity(
    val templateId: Int,
    val templateKey: Int,
    val recordContent: String,
)

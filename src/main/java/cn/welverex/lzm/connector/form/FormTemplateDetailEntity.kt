package cn.welverex.lzm.connector.form

import java.io.Serializable

/**
 * 表单模板实体
 */
data class FormTemplateDetailEntity(
    val fields: List<FormTemplateEntity>? = null,
    val templateKey: Int,
    val templateRev: Int,
    val templateId: Int,
    val templateName: String?,
    val categoryName: String?
) : Serializable

/*
 * Holds a reply template's id, name and content, each nullable.
 */
package cn.welverex.sbp.bean.home.patrol

data class PatrolReplyTemplateBean(
        val templateId: Int?,
        val templateName: String?,
        val templateContent: String?)

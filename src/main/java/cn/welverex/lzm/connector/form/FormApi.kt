/*
 * Relative endpoint paths for form requests; the submit and record paths are the same string.
 */
package cn.welverex.lzm.connector.form

object FormApi {
    /** 表单模板 */
    const val FORM_TEMPLATE: String = "business/form/v1/templates/{templateKey}"
    /** 表单记录：表单数据提交 */
    const val FORM_DATA_SUBMIT: String = "business/form/v1/records"
    /** 表单记录：表单记录查询、新增、删除等 */
    const val FORM_RECORD: String = "business/form/v1/records"
}

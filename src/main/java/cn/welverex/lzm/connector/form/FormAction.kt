package cn.welverex.lzm.connector.form

/**
 * 表单附件实体
 */
data class FormAction(
    /**
     * view 直接调用系统浏览器打开
     * download 直接下载
     */
    val name: String?,
    /**
     * 预览地址
     */
    val title: String?,
    /**
     * 数据，可能包含规则
     */
    val data: String?,
)

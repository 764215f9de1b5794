package cn.welverex.lzm.connector.form

/**
 * 表单配置信息
 */
object FormConfig {
    /** blEntity，可选，用来获取可能参与表单某些条件展示的字段 */
    const val FORM_ENTITY = "form_entity"

    /** 背景色 */
    const val FORM_BACKGROUND_COLOR_RES = "form_background_color"

    /** 超出滚动效果 */
    const val FORM_OVER_SCROLL_MODE = "form_over_scroll_mode"

    /** 表单录入信息封装，可包含templateId和revision两个字段，String类型，
     *  如果上述参数模板均对应，则作为初始化数据填写 */
    const val FORM_RECORD_CONTENT = "form_record_content"

    /** 过滤掉表单数据中value为空的数据，boolean类型，默认false，非空字段设置true */
    const val FORM_RECORD_CONTENT_FILTER_EMPTY_VALUE = "form_record_content_filter_empty_value"

    /** 是否展示分割线 boolean类型 */
    const val FORM_RECORD_CONTENT_HAS_DIVIDER_ITEM = "form_record_content_has_divider_item"

    /** 表单录入内容背景是否透明 */
    const val FORM_RECORD_CONTENT_BG_TRANSPARENT = "form_record_content_bg_transparent"

    /** 表单检测输入toast时是否需要显示名字 */
    const val FORM_CHECK_INPUT_TOAST_WITH_TITLE = "form_check_input_toast_with_title"
}

/*
 * Integer codes that tell form elements apart: business element codes run from 101 to 116 in
 * order, and 901 marks a dividing line.
 */
package cn.welverex.lzm.connector.form

/**
 * 元素编码。
 */
object FieldElementCode {
    /* 头部、脚部 */
    const val FOOTER_DELEGATE = Integer.MIN_VALUE
    /**
     * The header and footer delegates use the two Int extremes, so they can never clash with the
     * 101–116 or 901 element codes.
     */
    const val HEADER_DELEGATE = Integer.MAX_VALUE

    /* 业务段codes */
    const val TXT = 101

    /** 单行输入框  */
    const val SINGLE_ET = 102

    /** 多行输入框  */
    const val MULTI_ET = 103

    /** 日期选择  */
    const val DATE_SELECT = 104

    /** 日期时间选择  */
    const val DATE_TIME_SELECT = 105
    /**
     * This is a time-only picker code, next to the date and date-time picker codes.
     */
    const val TIME_SELECT = 106

    /** 仅数字输入  */
    const val PURE_NUMBER = 107

    /** 单选  */
    const val SINGLE_SELECT = 108

    /** 下拉框单选  */
    const val DROP_DOWN_SELECT = 109

    /** 多选  */
    const val MULTI_SELECT = 110

    /** 单图/多图上传  */
    const val IMG_UPLOAD = 111

    /** 评分条（星星评分）  */
    const val RATING_BAR = 112

    /** 提示+图片上传  */
    const val UPLOAD_IMAGE_WITH_TIP = 113

    /** 入户地址，包含选楼盘、楼栋单元房间楼层，获取邀请码等逻辑  */
    const val FAMILY_ADDRESS = 114

    /** 服务记录，获取楼盘code值  */
    const val SELECT_FLOOR_CODE = 115

    /** 体系认证专用，上传应用程序录屏  */
    const val VIDEO_CODE = 116

    /** 分线  */
    const val DIVIDING_LINE = 901
}

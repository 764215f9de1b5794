package cn.welverex.lzm.connector.common.const_

/**
 * Oss 文件位置
 */
object OssPrefix {
    // 通用 -------------------------------------------------------------------------

    /**	反馈中心 */
    const val FEED_BACK: String = "business/info/feedback"
    /**	人脸 */
    const val FACE_IMAGE: String = "business/user/users/faceImage"

    /**	认证信息 */
    const val AUTH_INFO: String = "business/user/users/authInfo"
    /**	头像 */
    const val USER_AVATAR: String = "business/usr/avatar"

    /**	设备 图片 */
    const val DEVICE_IMAGES: String = "business/pm/devices"

    /**	活动 */
    const val ACT_INFOS: String = "business/act/infos"

    /**	活动互动 */
    const val ACT_INTERACTIVE: String = "business/act/interactives"

    // 图册 -------------------------------------------------------------------------

    /**	图册 相册 */
    const val PHOTOS: String = "business/info/photos"

    /**	图册 专辑*/
    const val GALLERIES: String = "business/info/galleries"

    // 业主论坛 -------------------------------------------------------------------------

    /**	发现 发帖 */
    const val DISCOVERY: String = "business/info/discoveries"

    /**	用户内容 */
    const val UGC: String = "business/ugc"

    // 物业服务 -------------------------------------------------------------------------

    /**	物业服务 上报*/
    const val SBP: String = "business/sbp"

    /**	报事报修 */
    const val PM_TICKETS: String = "business/pm/tickets"

    /**	巡检记录 */
    const val CHECK_TASK: String = "business/pm/check/tasks"

    /**	维修工单 */
    const val REPAIR_TICKETS: String = "business/pm/repairment/tickets"

    /**	整改工单 */
    const val REGULAR_TICKETS: String = "business/pm/regularization/tickets"

    /**	物业服务 */
    const val PROPERTY: String = "business/prop/services"

    // 共治宝典 -------------------------------------------------------------------------

    /**	服务类型 */
    const val UNION_SERVICE: String = "business/union/services"

    /**	会议室 */
    const val MEETING_ROOM: String = "business/meet/rooms"

    // 广告 -------------------------------------------------------------------------

    /**	广告 */
    const val ADVERTISEMENT: String = "business/mkt/advertisements"

    // 商城订单 -------------------------------------------------------------------------

    /**	商品评价 */
    const val ORDERS_EVALUATION: String = "ec/transaction/orders/evaluation"

    /**	商品退款 */
    const val ORDERS_REFUND: String = "ec/transaction/orders/refund"

    // 商城管理 -------------------------------------------------------------------------

    /**	店铺 */
    const val PRODUCT_SHOP: String = "ec/merchant/shops"

    /**	商品 */
    const val PRODUCT_GOODS: String = "ec/product/goods"
}

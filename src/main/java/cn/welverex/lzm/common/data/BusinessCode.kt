/*
 * Gathers numeric business result codes, each naming a specific server-side outcome as its comment
 * describes, such as a missing flow, topic or goods, short inventory, purchase limits,
 * blacklisting and router QR errors. All are five-digit values, so none collides with the 0, 200
 * or 201 body codes that NetResp.success accepts.
 */
package cn.welverex.lzm.common.data

object BusinessCode {

    const val APP_UPDATE = 10019

    // 流程已忽略
    const val FLOW_IGNORE = 70312

    // 流程不存在
    const val FLOW_NOT_FOUND = 70301

    // 话题不存在
    const val TOPIC_NOT_FOUND = 70307

    // 商品不存在
    const val GOODS_NOT_FOUND = 20401

    // 库存不足
    const val INVENTORY_SHORTAGE = 20406

    // 超出限购
    const val QUANTITY_EXCEED = 20603

    // 黑名单
    const val POINTS_BLACK_LIST = 60105

    // 设备用户权限组，不能为空
    const val ACCESS_DEVICEGROUP_NULL = 34102

    // 停车场不支持过期月卡
    const val PARK_NOT_SUPPORT_EXPIRED_MONTH_CARD = 37010

    // 发布申请：申请人没有认证
    const val PROPSER_NEED_COMPANY_AUTH = 41310

    // 定制项目，没有申请使用权限
    const val RELEASE_APPLY_CHECK_NO_PERMISSION = 43202

    // 定制项目，申请时间问题
    const val RELEASE_APPLY_DATE_INVALID = 43203

    // 异常路由器
    const val SER_NO_SUCH_ROUTER_QR_CODE = 50801

    //sbp掉线错误码
    const val SBP_OPINION_ERROR = 72014

}

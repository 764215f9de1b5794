/*
 * Defines route path strings for the express delivery screens and the recipient service, each
 * prefixed with /express/.
 */
package cn.welverex.lzm.common.route

/**
 * The doc comments here are short tags, so the last path segment is the surer guide to which
 * target a constant names.
 */
object ExpressPath {
    /** 跳转地址 */
    const val EXPRESS_ADDDRESS_MANAGER = "/express/AddressManageActivity"
    /** tab */
    const val EXPRESS_ACTIVITY_MAIN = "/express/ExpressActivity"
    /** 最新收货信息 */
    const val EXPRESS_RECIPIENT_SERVICE = "/express/ExpressRecipientService"
    /** 寄件 */
    const val EXPRESS_POST = "/express/ExpressPostActivity"
    /** 寄件地址 */
    const val EXPRESS_POST_ADDRESS = "/express/PostAddressActivity"
    /** 快递列表 */
    const val EXPRESS_LIST = "/express/ExpressListActivity"
    /** 搜索 */
    const val EXPRESS_COMPANY = "/express/ExpressCompanyActivity"
    /** 订单详情 */
    const val EXPRESS_DETAIL = "/express/ExpressOrderActivity"
}

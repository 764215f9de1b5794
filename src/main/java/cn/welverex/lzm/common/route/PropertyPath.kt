/*
 * Lists route path strings for property services: the property home page, repair, complaint and
 * consultation pages, payment, release applications with their records and checks, and rental
 * goods, confirmation and records. All values begin with /property/.
 */
package cn.welverex.lzm.common.route

/**
 * There are two repair routes, PROPERTY_SERVICE_REPAIR and YLH_PROPERTY_REPAIR, and they point at
 * different paths, so choose the one whose target matches the caller.
 */
object PropertyPath {

    /**
     * 我的物业
     */
    const val PROPERTY_SERVICE = "/property/PropertyServiceActivity"

    /**
     * The YLH_ constants have no doc comments, and their names and final segments differ. For
     * example, the complaint route ends in YlhPropertyOpinionActivity and the consultation route
     * ends in YlhPropertyAskHelpActivity.
     */
    const val YLH_SERVICE_RECORD = "/property/YlhServiceRecordAty"
    const val YLH_PROPERTY_REPAIR = "/property/YlhPropertyRepairActivity"
    const val YLH_PROPERTY_REPAIR_DETAIL = "/property/YlhPropertyDetailActivity"
    const val YLH_PROPERTY_COMPLAINT = "/property/YlhPropertyOpinionActivity"
    const val YLH_PROPERTY_CONSULTATIVE = "/property/YlhPropertyAskHelpActivity"

    /**
     * 物业缴费
     */
    const val PROPERTY_ACTIVITY = "/property/PropertyActivity"

    /*物业服务详情*/
    const val PROPERTY_SERVICE_DETAIL = "/property/ServiceDetailActivity"

    /**
     * 发布申请
     */
    const val PROPERTY_RELEASE_APPLY = "/property/ReleaseApplyActivity"
    /**
     * 发布申请记录
     */
    const val PROPERTY_RELEASE_APPLY_RECORD = "/property/ReleaseApplyRecordActivity"
    /**
     * 发布申请详情
     */
    const val PROPERTY_RELEASE_APPLY_RECORD_DETAIL = "/property/ReleaseApplyRecordDetailActivity"

    /**
     * 发布物业校验
     * */
    const val PROPERTY_RELEASE_APPLY_PROPERTY_CHECK = "/property/PropertyReleaseCheckActivity"

    /**
     * 物业报修
     * */
    const val PROPERTY_SERVICE_REPAIR = "/property/PropertyRepairActivity"
    /**
     * 租售商品列表页
     */
    const val PROPERTY_RENT_GOODS_LIST = "/property/RentGoodsListActivity"
    /**
     * 租售商品详情页
     */
    const val PROPERTY_RENT_GOODS_DETAIL = "/property/RentGoodsDetailActivity"

    /**
     * 租售确认页
     */
    const val PROPERTY_RENT_CONFIRM = "/property/RentConfirmActivity"

    /**
     * 我的租售
     */
    const val PROPERTY_RENT_RECORD_LIST = "/property/RentRecordListActivity"

    /**
     * 我的租售详情
     */
    const val PROPERTY_RENT_RECORD_DETAIL = "/property/RentRecordDetailActivity"
}

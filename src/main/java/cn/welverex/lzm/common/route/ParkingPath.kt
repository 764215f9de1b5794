/*
 * Gathers route path strings for parking: card application and records, plate number handling,
 * payment detail, fare, history and fee-waiver pages, invoicing, VIP card renewal and space
 * reservation. Each value begins with /parking/ and is a compile-time constant, so it can be used
 * wherever a constant expression is required, such as an annotation argument.
 */
package cn.welverex.lzm.common.route

/**
 * The invoicing constants share the PAY_CAR_ prefix and the reservation ones the PARKING_RESERVE_
 * prefix. Their path segments mix Activity and Aty endings, and one has neither, so copy the exact
 * string rather than building it from the name.
 */
object ParkingPath {


    /**
     * 申请添加车位入口
     */
    const val APPLY_CARD_ATY = "/parking/ApplyCardAty"

    /**
     * 套餐列表
     */
    const val PARKING_CARD_LIST = "/parking/ParkingCardListActivity"

    /**
     * 车牌号码holder处理
     */
    const val CAR_PLATE_NUMBER_SERVICE_IMPL = "/parking/CarPlateNumberServiceImpl"

    /**
     * 停车卡申请记录
     */
    const val PARKING_CARD_APPLY_RECORD = "/parking/ParkingCardApplyRecordActivity"

    /**
     * 停车卡申请详情
     */
    const val PARKING_CARD_APPLY_DETAILS = "/parking/ParkingCardApplyDetailsActivity"

    /**
     * 停车缴费详情
     */
    const val PAY_CAR_DETAIL = "/parking/PayDetailActivity"

    /**
     * 停车缴费利率设置界面
     */
    const val PAY_CAR_FARE = "/parking/PayCarFareActivity"

    /**
     * 历史记录
     */
    const val PAY_CAR_LIST = "/parking/PayDetailHistoryActivity"

    /**
     * 免缴申请
     */
    const val PAY_CAR_FREE = "/parking/PayFreeCarActivity"

    /**
     * 使用必读
     */
    const val PAY_CAR_HANDLE_KNOW = "/parking/PayHandleKnowActivity"

    /**
     * 开票抬头
     */
    const val ADD_INVOICE_HEADER = "/parking/AddInvoiceHeaderActivity"

    /**
     * VIP 停车卡续费
     */
    const val PAY_CAR_VIP = "/parking/PayVipCarActivity"

    /*停车缴费 开票*/
    const val PAY_CAR_INVOICING = "/parking/InvoicingActivity"
    // 发票管理列表
    const val PAY_CAR_INVOICE_LIST = "/parking/InvoiceListActivity"
    // 开票记录列表
    const val PAY_CAR_INVOICE_RECORD_LIST = "/parking/InvoiceRecordListActivity"
    // 发票详情
    const val PAY_CAR_INVOICE_RECORD_DETAIL = "/parking/InvoiceDetailActivity"
    // 发票成功
    const val PAY_CAR_INVOICING_SUCCESS = "/parking/InvoiceSuccessActivity"
    //导入更多发票内容
    const val PAY_CAR_INVOICING_MORE = "/parking/InvoiceMoreContentActivity"
    /**
     * 停车预定
     * 停车预定申请
     */
    const val PARKING_RESERVE_SPACE_APPLY = "/parking/BookingSpaceApplyAty"

    /**
     * 停车预定申请成功
     */
    const val PARKING_RESERVE_SPACE_APPLY_SUCCESS = "/parking/BookingSpaceSuccessAty"

    /**
     * 停车预定记录列表
     */
    const val PARKING_RESERVE_RECORD_LIST = "/parking/ReserveRecordListAty"

    /**
     * 停车预定记录详情
     */
    const val PARKING_RESERVE_RECORD_DETAIL = "/parking/ReserveRecordDetail"
}

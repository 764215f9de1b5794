package cn.welverex.sbp.bean.home.order

/**
 * 工单创建后返回的实体
 */
data class OrderCreateResultBean(
        val applicationId: Int,
        val applicationKey: String,
        val applicationName: String,
        val brief: String,
        val completeTime: Any,
        val createdAt: Long,
        val createdBy: Int,
        val dealCompleteConsuming: Any,
        val formRecordId: Int,
        val isDeleted: Any,
        val processDefKey: String,
        val processInstanceId: String,
        val source: Int,
        val status: Int,
        val ticketSn: Long,
        val timeConsuming: Any,
        val updatedAt: Long,
        val updatedBy: Int
)

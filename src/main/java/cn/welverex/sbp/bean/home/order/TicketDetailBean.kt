/*
 * Plain data holder for one ticket's detail: serial number, status code and name, application,
 * process instance, form record, and creation and update fields.
 */
package cn.welverex.sbp.bean.home.order

data class TicketDetailBean(
    val applicationId: Int,
    val applicationKey: String,
    val applicationName: String,
    val brief: String,
    val createdAt: Long,
    val createdBy: Int,
    val formRecordId: Int,
    val processDefKey: String,
    val processInstanceId: String,
    val source: Int,
    val status: Int,
    val statusName: String,
    val ticketSn: String,
    val updatedAt: Long,
    val updatedBy: Int
)

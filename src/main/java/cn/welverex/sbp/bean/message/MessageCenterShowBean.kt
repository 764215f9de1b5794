/*
 * Display row for one message category: name, unread dot, icon resource, and an optional latest
 * description and time.
 */
package cn.welverex.sbp.bean.message

data class MessageCenterShowBean(
        val name: String,
        val showDot: Boolean,
        val iconRes: Int,
        val describe: String?,
        val time: Long?
) {
    companion object{
        const val ORDER_NAME = "工单通知"
        const val WATCH_NAME = "巡更通知"
        const val CHECK_NAME = "巡检通知"


    }
}

/*
 * Wraps a push service that is looked up once by route, and exposes observer registration, the
 * client id, unread counts and message lists split by type code. Every query passes the service's
 * raw messages through covertMessage, which builds a MessageEntity from each message's map, keeps
 * a single type and sorts newest first. When no service is found, queries yield empty lists, zero
 * or an empty string, and writes do nothing.
 */
package cn.welverex.sbp.utils

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.push.ali.AliPushMessage
import cn.welverex.lzm.connector.push.ali.AliPushObserver
import cn.welverex.lzm.connector.push.ali.AliPushService
import cn.welverex.sbp.bean.message.MessageEntity

/**
 * 推送工具
 *
 */
object PushUtils {
    /**
     * Type codes are compared against the "type" entry of each message's map.
     */
    const val WATCH_TYPE = "37"
    const val CHECK_TYPE = "33"
    const val ORDER_TYPE = "32"

    /**
     * 推送服务实现，首次使用时通过路由获取，类型不符时为空
     */
    private val pushImpl: AliPushService? by lazy {
        ARouterUtil.navigation("/push/AliPushServiceImpl") as? AliPushService
    }


    /**
     * Returns null when no service was found, so a null result means the observer was not
     * registered.
     */
    fun addObserver(o: AliPushObserver): Unit? {
        return pushImpl?.addObserver(o)
    }

    fun removeObserver(o: AliPushObserver): Unit? {
        return pushImpl?.removeObserver(o)
    }

    fun getClientId(): String {
        return pushImpl?.clientId ?: ""
    }

    /**
     * 是否有推送未读数据
     */
    fun hasUnRead(): Boolean {
        return unReadNum() > 0
    }

    /**
     * 推送未读数量
     */
    fun unReadNum(): Int {
        return pushImpl?.queryUnReadMessages()?.size ?: 0
    }


    /**
     * 派工单未读数量
     */
    fun orderUnReadNum(): Int {
        // Counts only unread messages of ORDER_TYPE, while unReadNum counts unread messages of
        // every type.
        return orderUnReadMessages().size
    }

    /**
     * 派工单消息列表
     */
    fun orderMessages(): List<MessageEntity> {
        // covertMessage returns null for null or empty input, so the elvis operator turns that
        // into an empty list.
        return covertMessage(pushImpl?.queryMessages(), ORDER_TYPE) ?: emptyList()
    }
    fun orderUnReadMessages(): List<MessageEntity> {
        return covertMessage(pushImpl?.queryUnReadMessages(), ORDER_TYPE) ?: emptyList()
    }

    /**
     * 安防未读数量
     */
    fun watchUnReadNum(): Int {
        return watchUnReadMessage().size;
    }


    /**
     * 安防消息列表
     */
    fun watchMessage(): List<MessageEntity> {
        return covertMessage(pushImpl?.queryMessages(), WATCH_TYPE) ?: emptyList()
    }

    /**
     * 安防未读消息
     */
    fun watchUnReadMessage(): List<MessageEntity> {
        return covertMessage(pushImpl?.queryUnReadMessages(), WATCH_TYPE)
                ?: emptyList()
    }


    /**
     * 巡检任务消息
     */
    fun checkMessage(): List<MessageEntity> {
        return covertMessage(pushImpl?.queryMessages(), CHECK_TYPE)
                ?: emptyList()
    }


    /**
     * Sets the read flag on the wrapped push messages and passes them back to the service through
     * insertMessages.
     */
    fun setRead(list: List<MessageEntity>) {
        val alis = list.map { it.aliPushMessage }
        alis.forEach { it.read = true }
        pushImpl?.insertMessages(alis)
    }

    /**
     * 删除指定消息
     */
    fun clearMessage(list: List<MessageEntity>) {
        val alis = list.map { it.aliPushMessage }
        pushImpl?.deleteMessages(alis)
    }

    /**
     * 清空消息
     */
    fun clearMessage() {
        pushImpl?.clearMessage()
    }


    private fun covertMessage(list: List<AliPushMessage>?, filterType: String): List<MessageEntity>? {
        // Null or empty input returns null, not an empty list, and every caller maps that to
        // emptyList.
        if (list.isNullOrEmpty())
            return null
        val messages = ArrayList<MessageEntity>()
        list.run {
            for (aliPushMessage in this) {
                aliPushMessage.apply {
                    val map = this.map
                    // Map entries take precedence over the message's own title and content, and an
                    // empty string is used when both are missing.
                    var title = map?.get("title") ?: this.title ?: ""
                    var content = map?.get("content") ?: this.content ?: ""
                    // A missing currentTime falls back to the current time, while a non-numeric
                    // value makes toLong throw NumberFormatException.
                    val currentTime = map?.get("currentTime")?.toLong() ?: System.currentTimeMillis()
                    val templateType = map?.get("templateType") ?: ""
                    val detailId = map?.get("detailId") ?: ""
                    val ticketId = map?.get("ticketId") ?: ""
                    val kinds = map?.get("kinds") ?: ""
                    val id = map?.get("id") ?: ""
                    val type = map?.get("type") ?: ""
                    val projectId = map?.get("projectId") ?: ""
                    val templateUrl = map?.get("templateUrl")
                    messages.add(
                            MessageEntity(title, content, currentTime, templateType, detailId, kinds, id,
                                    type, projectId, templateUrl, read, ticketId, this)
                    )

                }
            }
        }
        // A message without a "type" entry gets "" and is dropped, because every type code is
        // non-empty.
        val filter = messages.filter { filterType == it.type }
        // Example: times 100, 300 and 200 come out in the order 300, 200, 100.
        return filter.sortedByDescending { it.currentTime }
    }

}

/*
 * Wraps the routed push-message service in helpers that tolerate a missing provider, so UI code
 * can query and update messages without checks. The implementation is resolved once, on first use,
 * through ARouter. When no provider is found, queries return 0, false, an empty list or null, and
 * writes are skipped. App-wide totals add up kinds 1, 2 and 4.
 */
package cn.welverex.lzm.connector.push

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.push.entity.PushMessage

/**
 * 推送服务
 */
object PushServiceHelper {
    /**
     * 是否有新消息
     */
    val hasNewMsg: Boolean
        get() = getHasNewMsg(1) || getHasNewMsg(2) || getHasNewMsg(4)

    /**
     * 未读消息数
     */
    val allUnreadCount: Int
        get() {
            // Each kind's count is narrowed to Int, and a missing provider counts as 0, so counts
            // of 3, 0 and 5 give 8.
            return (impl?.getUnreadCount(1)?.toInt() ?: 0) +
                    (impl?.getUnreadCount(2)?.toInt() ?: 0) +
                    (impl?.getUnreadCount(4)?.toInt() ?: 0)
        }

    /**
     * 推送的设备 id
     */
    val clientId: String?
        get() = impl?.clientId

    /**
     * 是否有新消息
     */
    fun getHasNewMsg(kinds: Int): Boolean = (impl?.getUnreadCount(kinds) ?: 0L) > 0


    /**
     * 获取某一类型的消息列表
     */
    fun getMsgByKinds(kinds: Int): List<PushMessage> = impl?.getMsgByKinds(kinds) ?: emptyList()

    /**
     * 设置是否有新消息，无新消息时清除未读
     */
    fun setHasNewMsg(kinds: Int, hasNew: Boolean) {
        // Setting a kind to no new messages first marks all its stored messages read, and only
        // then saves the flag.
        if (!hasNew) clearUnreadByKinds(kinds)
        SpAccessor.put(" " + kinds + "has_new_msg ", hasNew)
    }

    /**
     * 清除未读
     */
    fun clearUnreadByKinds(kinds: Int) {
        // Messages are marked read by loading the kind's whole list, setting isRead on each one,
        // and passing the list back to insert in one batch.
        impl?.getMsgByKinds(kinds)?.let { list ->
            list.forEach { it.isRead = true }
            impl?.insert(list)
        }
    }

    /**
     * 清除消息
     */
    fun clearByKinds(kinds: Int) {
        impl?.clearByKinds(kinds)
    }

    /**
     * 添加消息
     */
    fun putMsg(msg: PushMessage?) {
        if (msg == null) return
        // Every stored message gets the current user's phone, replacing any value it already had.
        msg.receiverPhone = SpAccessor.getUserPhone()
        impl?.insert(msg)
    }

    /**
     * 查询 7 天内的未读活动消息
     */
    fun getUnReadActEcMsg7DayLimit(limit: Int): List<PushMessage> = impl?.getUnReadActEcMsg7DayLimit(limit) ?: emptyList()

    /**
     * 查询消息
     *
     * @param type        消息类型
     * @param phone       手机号
     * @param currentTime 当前时间
     */
    fun findPushMessage(type: Int, phone: String, currentTime: Long): PushMessage? = impl?.findPushMessage(type, phone, currentTime)

    /**
     * 查询消息
     *
     * @param id          消息 id
     * @param currentTime 当前时间
     */
    fun findPushMessage(id: String, currentTime: Long): PushMessage? = impl?.findPushMessage(id, currentTime)

    /**
     * The value is resolved on first access and then cached. The as? cast gives null when the
     * route returns something other than IPushService, and that null is cached too.
     */
    private val impl by lazy { ARouterUtil.navigation("/push/service") as? IPushService }
}

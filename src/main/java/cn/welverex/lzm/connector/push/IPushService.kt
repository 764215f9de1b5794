/*
 * Declares the push-message store contract as an ARouter IProvider, so callers look up an
 * implementation by route at runtime. Messages are grouped by an integer kinds value: callers
 * insert messages, count or list them per kind, mark a kind read or clear it, and look up single
 * messages by type and phone or by id.
 */
package cn.welverex.lzm.connector.push

import cn.welverex.lzm.connector.push.entity.PushMessage

import com.alibaba.android.arouter.facade.template.IProvider

interface IPushService : IProvider {

    /**
     * 是否在线
     */
    val isOnline: Boolean

    /**
     * 返回id
     */
    val clientId: String?

    /**
     * 插入消息
     */
    fun insert(message: PushMessage)

    /**
     * 插入消息
     */
    fun insert(messages: List<PushMessage>)

    /**
     * 查询未读消息数
     */
    fun getUnreadCount(kinds: Int): Long

    fun hasNewMsg(kinds: Int): Boolean

    /**
     * 查询消息列表
     */
    fun getMsgByKinds(kinds: Int): List<PushMessage>

    /**
     * 标记为已读
     */
    fun readByKinds(kinds: Int)

    //清除消息
    fun clearByKinds(kinds: Int)

    /**
     * 查询 7 天内的未读活动消息
     */
    fun getUnReadActEcMsg7DayLimit(limit: Int): List<PushMessage>

    fun findPushMessage(type: Int, phone: String, currentTime: Long): PushMessage?

    fun findPushMessage(id: String, currentTime: Long): PushMessage?
}

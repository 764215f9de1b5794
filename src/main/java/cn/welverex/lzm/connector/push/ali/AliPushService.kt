/*
 * Declares an ARouter-provided push service that holds a list of observers and stores
 * AliPushMessage records. Callers can insert, delete, clear and query those records, including
 * only the unread ones. notify takes an event type.
 */
package cn.welverex.lzm.connector.push.ali

import com.alibaba.android.arouter.facade.template.IProvider

interface AliPushService : IProvider {

    /**
     * 是否在线
     */
    val isOnline: Boolean

    /**
     * 返回 id
     */
    val clientId: String?

    /**
     * 通知新消息
     * @param type 1：新消息
     */
    fun notify(type: Int)

    /**
     * 添加观察者
     */
    fun addObserver(observer: AliPushObserver)

    /**
     * 移除观察者
     */
    fun removeObserver(observer: AliPushObserver)

    /**
     * 插入消息
     */
    fun insertMessage(message: AliPushMessage)

    /**
     * 插入消息
     */
    fun insertMessages(messages: List<AliPushMessage>)

    /**
     * 删除消息
     */
    fun deleteMessage(message: AliPushMessage)

    /**
     * 删除消息
     */
    fun deleteMessages(messages: List<AliPushMessage>)


    /**
     * 清空消息
     */
    fun clearMessage()

    /**
     * 查询消息列表
     */
    fun queryMessages(): List<AliPushMessage>

    /**
     * 查询未读消息
     */
    fun queryUnReadMessages(): List<AliPushMessage>

    /**
     * NEW_MESSAGE is the only event constant defined here, and it is the value passed to notify
     * for a new message.
     */
    companion object {

        /**
         * 通知新消息
         */
        const val NEW_MESSAGE = 1
    }
}

/*
 * Wraps the push DAO in a singleton that returns early on null or empty input, so callers can pass
 * optional values. The database and DAO are created lazily on the first call, and every call runs
 * synchronously on the caller's thread.
 */
package cn.welverex.lzm.push.ali

import cn.welverex.lzm.connector.push.ali.AliPushMessage

object PushDb {

    private val dao: PushDao by lazy { PushDatabase.instance.pushDao() }

    fun queryMessages(): List<AliPushMessage> = dao.queryMessages()

    fun queryUnReadMessages(): List<AliPushMessage> = dao.queryUnReadMessages()

    fun insertMessage(message: AliPushMessage?) {
        if (message == null) {
            return
        }
        // The single message is wrapped in a one-element list so the list-based DAO method can be
        // reused.
        dao.insertMessages(listOf(message))
    }

    fun insertMessages(messages: List<AliPushMessage>?) {
        if (messages == null || messages.isEmpty()) {
            return
        }
        dao.insertMessages(messages)
    }

    fun deleteMessage(message: AliPushMessage?) {
        if (message == null) {
            return
        }
        dao.deleteMessages(listOf(message))
    }

    fun deleteMessages(messages: List<AliPushMessage>?) {
        if (messages == null || messages.isEmpty()) {
            return
        }
        dao.deleteMessages(messages)
    }

    fun clearMessage() {
        dao.clearMessage()
    }
}

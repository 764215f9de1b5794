/*
 * Holds one push message's text, timestamp, identifiers, read flag and the AliPushMessage it
 * carries; only templateUrl may be null.
 */
package cn.welverex.sbp.bean.message

import cn.welverex.lzm.connector.push.ali.AliPushMessage

data class MessageEntity(
        val title: String,
        val content: String,
        val currentTime: Long,
        val templateType: String,
        val detailId: String,
        val kinds: String,
        val id: String,
        val type: String,
        val projectId: String,
        val templateUrl: String?,
        val read: Boolean,
        val ticketId: String,
        val aliPushMessage: AliPushMessage
)

/*
 * Stores push messages as one array in preferences under KEY. Every write loads the whole array,
 * changes it in memory and saves it back. The writers are synchronized on the instance, so two
 * read-change-save cycles can't overwrite each other; reads take no lock. A message is identified
 * by id plus receive time. The per-user queries compare receiverPhone with the phone held in
 * preferences at the time of the call.
 */
package cn.welverex.lzm.connector.push

import android.content.Context

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.route.PushPath
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.push.ali.AliPushService
import cn.welverex.lzm.connector.push.entity.PushMessage

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * The push message store behind PushServiceHelper: the received messages, kept in the app's
 * preferences, one message for each id and receive time. Lists and unread counts are those of the
 * signed-in user (the phone a message was stamped with). Online state and client id are the push
 * channel's.
 */
@Route(path = PushPath.PUSH_SERVICE_IMPL)
class PushServiceImpl : IPushService {

    /**
     * Resolved through the router on first use; when the route gives nothing or another type,
     * isOnline is false and clientId null.
     */
    private val channel by lazy { ARouterUtil.navigation(PushPath.A_LI_PUSH_SERVICE_IMPL) as? AliPushService }

    override val isOnline: Boolean
        get() = channel?.isOnline ?: false

    override val clientId: String?
        get() = channel?.clientId

    override fun init(context: Context?) {
    }

    @Synchronized
    override fun insert(message: PushMessage) {
        insert(listOf(message))
    }

    @Synchronized
    override fun insert(messages: List<PushMessage>) {
        val all = load()
        messages.forEach { message ->
            all.removeAll { it.id == message.id && it.currentTime == message.currentTime }
            all.add(message)
        }
        SpAccessor.put(KEY, all.toTypedArray())
    }

    /**
     * Scans the whole store on each call and counts the user's unread messages of that kind.
     */
    override fun getUnreadCount(kinds: Int): Long = getMsgByKinds(kinds).count { !it.isRead }.toLong()

    override fun hasNewMsg(kinds: Int): Boolean = getUnreadCount(kinds) > 0

    /** The user's messages of that kind, newest first. */
    override fun getMsgByKinds(kinds: Int): List<PushMessage> {
        val phone = SpAccessor.getUserPhone()
        return load().filter { it.kinds == kinds && it.receiverPhone == phone }.sortedByDescending { it.currentTime }
    }

    @Synchronized
    override fun readByKinds(kinds: Int) {
        // The read flags are set on the loaded copies, then written back through insert, which
        // replaces the stored ones by id and time.
        insert(getMsgByKinds(kinds).onEach { it.isRead = true })
    }

    @Synchronized
    override fun clearByKinds(kinds: Int) {
        val phone = SpAccessor.getUserPhone()
        // Only the signed-in user's messages of this kind go; other kinds and other users'
        // messages stay stored.
        SpAccessor.put(KEY, load().filterNot { it.kinds == kinds && it.receiverPhone == phone }.toTypedArray())
    }

    /** The user's unread interaction messages (kinds 4) of the last 7 days, newest first. */
    override fun getUnReadActEcMsg7DayLimit(limit: Int): List<PushMessage> {
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms; the L makes the last multiplication, and the
        // subtraction, run in Long.
        val since = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L
        // Sorted newest first before take, so the newest unread ones are kept; a limit of 0
        // returns an empty list.
        return getMsgByKinds(4).filter { !it.isRead && it.currentTime >= since }.take(limit)
    }

    override fun findPushMessage(type: Int, phone: String, currentTime: Long): PushMessage? =
        load().firstOrNull { it.type == type && it.receiverPhone == phone && it.currentTime == currentTime }

    override fun findPushMessage(id: String, currentTime: Long): PushMessage? =
        load().firstOrNull { it.id == id && it.currentTime == currentTime }

    /**
     * With nothing stored under KEY, writes start from an empty mutable list.
     */
    private fun load(): MutableList<PushMessage> =
        SpAccessor.getObject(KEY, Array<PushMessage>::class.java)?.toMutableList() ?: mutableListOf()

    companion object {
        private const val KEY = "push_messages"
    }
}

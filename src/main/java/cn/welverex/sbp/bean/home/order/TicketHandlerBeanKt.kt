/*
 * Parses handler lists from JSON with the shared gson instance, merges them into an existing
 * handler list, and converts handlers into follow-up member entities. replaceContact builds a
 * fresh list through addContact, and addContact passes what it parses on to addList.
 */
@file:JvmName("TicketHandlerBeanKt")

package cn.welverex.sbp.bean.home.order

import cn.welverex.sbp.config.gson
import com.google.gson.reflect.TypeToken

/**
 * 处理替换集合内容
 */
fun MutableList<TicketHandlerUserEntity>.replaceContact(json: String?) {
    val newList = mutableListOf<TicketHandlerUserEntity>()
    newList.addContact(json)
    // If the JSON is empty, blank or can't be parsed, the receiver is left as it is instead of
    // being cleared.
    if (newList.isEmpty()) {
        return
    }
    this.clear()
    this.addAll(newList)
}

/**
 * 处理添加后的集合内容
 */
fun MutableList<TicketHandlerUserEntity>.addContact(json: String?) {
    if (json.isNullOrBlank()) {
        return
    }
    // A parse failure turns into null, so bad JSON is ignored rather than thrown.
    val newList = try {
        val type = object : TypeToken<List<TicketHandlerUserEntity>>() {}.type
        gson.fromJson<List<TicketHandlerUserEntity>>(json, type)
    } catch (e: Exception) {
        null
    }
    if (newList.isNullOrEmpty()) {
        return
    }
    this.addList(newList)
}


/**
 * For each input entry whose userId is already in the receiver, the first match gets its count
 * copied and its check set to true in place. All other input entries are appended. Example: a
 * receiver with ids [1,2] and an input with ids [2,3] gives [1, 2 updated, 3].
 */
fun MutableList<TicketHandlerUserEntity>.addList(originList: List<TicketHandlerUserEntity>?) {
    if (originList.isNullOrEmpty()) {
        return
    }
    val handlerList = originList.toMutableList()
    //记录出可修改处理人数量的集合
    val handlerCountList = mutableListOf<TicketHandlerUserEntity>()
    originList.forEach { origin ->
        //按员工id在原有的处理人集合中查找对应处理人并更新其数量
        val targetHandler = this.find { it.userId == origin.userId }
        targetHandler?.count = origin.count
        //标记为已选定
        targetHandler?.check = true
        if (targetHandler != null) {
            handlerCountList.add(origin)
        }
    }
    //删除已设置过临时处理人数量的数据
    handlerList.removeAll(handlerCountList)
    //将未设置过临时处理人数量的数据添加到最终集合中
    this.addAll(handlerList)
}

/**
 * 转换为跟进人数据类型
 */
fun TicketHandlerUserEntity.covert(): TicketTrackMemberEntity {
    return TicketTrackMemberEntity(this.realname, this.avatar, this.userId, this.isRead)
}

/**
 * 转换为跟进人数据类型
 */
fun List<TicketHandlerUserEntity>?.covert(): List<TicketTrackMemberEntity> {
    if (this == null) {
        return listOf<TicketTrackMemberEntity>()
    }
    return this.map { it.covert() }

}

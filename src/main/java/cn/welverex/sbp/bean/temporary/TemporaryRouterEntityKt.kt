/*
 * Parses JSON route arrays and merges them into a list by routeId: replaceContact swaps the
 * contents, addContact appends, and addList skips matches and marks them checked.
 */
@file:JvmName("TemporaryRouterEntityKt")

package cn.welverex.sbp.bean.temporary

import cn.welverex.sbp.config.gson
import com.google.gson.reflect.TypeToken

fun MutableList<TemporaryRouterEntity>.replaceContact(json: String?) {
    val list1 = mutableListOf<TemporaryRouterEntity>()
    list1.addContact(json)
    // Empty, blank or unparseable input leaves the current contents untouched.
    if (list1.isEmpty()) return
    clear()
    addAll(list1)
}


fun MutableList<TemporaryRouterEntity>.addContact(json: String?) {
    if (json.isNullOrBlank()) return
    val addList: List<TemporaryRouterEntity>? = try {
        val user = object : TypeToken<List<TemporaryRouterEntity?>?>() {}.type
        gson.fromJson(json, user)
    } catch (e: Exception) {
        // Malformed JSON is swallowed and handled as nothing to add.
        null
    }
    if (addList.isNullOrEmpty()) return
    this.addList(addList)
}


fun MutableList<TemporaryRouterEntity>.addList(list1: List<TemporaryRouterEntity>?) {
    if (list1.isNullOrEmpty()) return

    // Entries already present are marked checked and not added again
    val existEntitys = mutableListOf<TemporaryRouterEntity>()
    list1.forEach { entity ->
        val temporary = this.find { it.routeId == entity.routeId }
        // The entry already in the list is kept, and the incoming data for that route is
        // discarded.
        if (temporary != null) {
            temporary.check = true
        }
        val existEntity = this.find { it.routeId == entity.routeId }
        if (existEntity != null) {
            existEntitys.add(entity)
        }
    }
    val otherEntity = list1.toMutableList().apply {
        removeAll(existEntitys)
    }
    // For example, a list holding routes 1 and 2 that receives 2 and 3 marks route 2 checked and
    // appends only 3.
    addAll(otherEntity)
}

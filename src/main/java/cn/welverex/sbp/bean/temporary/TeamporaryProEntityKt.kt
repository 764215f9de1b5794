/*
 * Declares a top-level addContact that returns its nullable String argument unchanged.
 */
@file:JvmName("TeamporaryProEntityKt")

package cn.welverex.sbp.bean.temporary

fun addContact(buildingId: String?)= buildingId

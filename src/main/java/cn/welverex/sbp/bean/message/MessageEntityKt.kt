/*
 * Builds a display row from an optional MessageEntity, using its content and currentTime.
 */
@file:JvmName("MessageEntityKt")

package cn.welverex.sbp.bean.message

fun MessageEntity?.covertShowBean(name: String, showDot: Boolean, iconRes: Int): MessageCenterShowBean {
    return if (this != null) {
        MessageCenterShowBean(name,showDot, iconRes,
                content, currentTime)
    } else {
        // A null receiver forces the dot off and leaves the description and time null.
        MessageCenterShowBean(name, false, iconRes,
                null, null)
    }
}

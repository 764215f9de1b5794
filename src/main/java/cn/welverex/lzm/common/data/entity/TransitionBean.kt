package cn.welverex.lzm.common.data.entity

/**
 * What a shared-element transition name holds, as JSON: the image and its position.
 */
data class TransitionBean(
    var url: String? = null,
    var position: Int = 0
)

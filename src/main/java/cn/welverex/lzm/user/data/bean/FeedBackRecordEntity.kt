package cn.welverex.lzm.user.data.bean

/**
 * One submitted feedback and the reply to it, as listed by the feedback record screen; the image
 * fields are comma separated urls and anim marks the record to highlight once.
 */
data class FeedBackRecordEntity(
    var feedbackId: Int = 0,
    var content: String? = null,
    var image: String? = null,
    var feedbackTime: Long = 0,
    var status: Int = 0,
    var replyContent: String? = null,
    var replyImage: String? = null,
    var replyTime: Long = 0,
    @get:JvmName("isAnim")
    var anim: Boolean = false
)

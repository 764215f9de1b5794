/*
 * One push message, from its class (kinds and type) through its jump target to its read and check
 * state. The message store finds a message again by id plus currentTime, and sorts the user's list
 * by currentTime. receiverPhone sets whose list the message joins, so these three fields decide
 * where a stored message shows up. The type-specific ids (orderId, recordId, userId, companyId)
 * stay 0 for types that don't use them.
 */
package cn.welverex.lzm.connector.push.entity

import cn.welverex.lzm.common.data.bean.BannerInfoEntity

import java.io.Serializable

/**
 * 推送消息
 *
 * Serializable, so a whole message travels as an Intent or ARouter extra (notification click,
 * forced notice, user auth, visitor verify).
 */
class PushMessage : Serializable {

    /**
     * 消息 id; the store looks a message up again by this id and [currentTime].
     */
    var id: String = ""

    /**
     * 消息大类: 1 系统消息, 2 订单/物流消息, 4 互动(通知)消息
     */
    var kinds: Int = 0

    /**
     * 消息类型: 2 订单, 16 实名认证, 17 访客核验, 44 领券
     */
    var type: Int = 0

    /**
     * 订单 id, sent as the "orderId" extra of the order detail page
     */
    var orderId: Int = 0

    /**
     * 订单编号, shown on order messages (kinds 2)
     */
    var orderSn: String? = null

    var title: String? = null

    var content: String? = null

    /**
     * 消息配图, local path or url
     */
    var imageUrl: String? = null

    /**
     * 跳转类型, read the same way as a banner's jumpType (10 is a coupon message)
     */
    var jumpType: Int = 0

    /**
     * 跳转目标 id for [jumpType]
     */
    var jumpId: Int = 0

    /**
     * 跳转链接, used when [jumpType] opens a web page
     */
    var infoUrl: String? = null

    /**
     * 是否已读
     */
    var isRead: Boolean = false

    /**
     * 核验状态; 0 means not known yet, the page then asks the server
     */
    var verifyStatus: Int = 0

    /**
     * 访客记录 id (type 17)
     */
    var recordId: Int = 0

    /**
     * 实名认证的用户 id and 公司 id (type 16)
     */
    var userId: Int = 0
    var companyId: Int = 0

    /**
     * 接收时间, in milliseconds
     */
    var currentTime: Long = 0

    /**
     * 接收人手机号, stamped when the message is stored so it can be found per user
     */
    var receiverPhone: String? = null

    /**
     * Turns the message into the banner info that RouterJumpUtil.onBannerJump reads: the jump
     * target (jumpType, jumpId, infoUrl) with the title and picture. A non-numeric id gives 0.
     */
    fun toBannerInfo(): BannerInfoEntity = BannerInfoEntity(
        id = id.toIntOrNull() ?: 0,
        title = title,
        imageUrl = imageUrl ?: "",
        infoUrl = infoUrl,
        jumpType = jumpType,
        jumpId = jumpId
    )

    companion object {
        // A fixed serialVersionUID lets a serialized message be read back as long as the fields
        // stay compatible.
        private const val serialVersionUID = 1L
    }
}

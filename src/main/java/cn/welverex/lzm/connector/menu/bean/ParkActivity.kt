package cn.welverex.lzm.connector.menu.bean

/**
 * 园区活动属性Bean
 * @property actId: int
 * @property id: int
 * @property discoveryId: int
 * @property title: string
 * @property coverImg: string
 * @property startTime: long
 * @property endTime: long
 * @property publishTime: long
 * @property status: int
 * @property likeNum: int
 * @property viewNum: int
 * @property commentNum: int
 * @property attendNum: int
 * @property count: int
 * @property type: int
 */
data class ParkActivity (
        var actId: Int = 0,
        var id: Int = 0,
        var discoveryId: Int = 0,
        var title: String = "",
        var coverImg: String? = "",
        var startTime: Long = 0,
        var endTime: Long = 0,
        var publishTime: Long = 0,
        var status: Int = 0,
        var likeNum: Int = 0,
        var viewNum: Int = 0,
        var commentNum: Int = 0,
        var attendNum: Int = 0,
        var count: Int = 0,
        var type: Int = 0) {


    /**
     * 其他状态
     * @property STAT_INVALID: 无效
     * @property STAT_NOT_START: 未开始
     * @property STAT_GOING: 进行中
     * @property STAT_ENDED: 已结束
     */
    companion object {
        /**
         * Values for the type field. Only the constant names and their trailing comments give
         * their meaning; no mapping logic is shown here.
         */
        const val TYPE_NEWS = 0  // 普通消息
        const val TYPE_INT_ACT = 1 // 园区活动
        const val TYPE_JOIN_ACT = 2 // 已参与活动的活动

        /**
         * Values for the status field. STAT_INVALID equals the Int default of 0, so an object
         * whose status was never set reads as invalid.
         */
        const val STAT_INVALID = 0
        const val STAT_NOT_START = 1
        const val STAT_GOING = 2
        const val STAT_ENDED = 3

        /**
         * 参与中的状态
         */
        const val STATE_ATTENDING = 10
    }
}

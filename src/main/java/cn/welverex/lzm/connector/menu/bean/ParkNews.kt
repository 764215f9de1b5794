package cn.welverex.lzm.connector.menu.bean

/**
 * 园区公告
 */

data class ParkNews(var discoveryId: Int = 0,
                var liked: Int = 0,
                var likeNum: Int = 0,
                var viewNum: Int = 0,
                var commentNum: Int = 0,
                var timeDesc: String = "",
                var title: String = "",
                var publishTime: Long = 0,
                var coverImg: String = "",
                var content: String = "")

package cn.welverex.lzm.common.data.bean

/**
 * 有分页获列表时的请求参数
 */
data class ListParams(
    var pageSize: Int,
    var pageNum: Int,
    var extraParams: Map<String, String>?
)

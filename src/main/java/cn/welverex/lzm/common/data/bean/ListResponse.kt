package cn.welverex.lzm.common.data.bean

/**
 * 带列表的响应体
 */
class ListResponse<T>(
        var pageSize: Int = 0,
        var pages: Int = 0,
        var pageNum: Int = 0,
        var total: Int = 0,
        var list: List<T> = arrayListOf<T>(),
        var subjectName:String? = ""  //专题通知的标题
)

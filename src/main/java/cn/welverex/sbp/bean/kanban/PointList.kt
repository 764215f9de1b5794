package cn.welverex.sbp.bean.kanban

/**
 * Each entry carries its own sign counts per patrol point, alongside its building's id and name.
 */
data class PointList (
    val buildingId: Int, //楼宇ID integer
    val buildingName: String, //楼宇名称 string
    val signNum: Int, //已巡更点数量 integer
    val unSignNum: Int, //正常漏sign数量 integer
    val exSignNum: Int, //异常漏sign数量 integer
    val pointId: Int, //巡更点ID integer
    val pointName: String //巡更点名称 string
    )

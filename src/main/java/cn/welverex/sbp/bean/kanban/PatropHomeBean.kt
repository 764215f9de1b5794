package cn.welverex.sbp.bean.kanban

/**
 * clickFlag is the only mutable field and is for display only, marking whether this building's
 * point list is expanded on the page.
 */
data class PatropHomeBean(
        val buildingId: Int, //楼宇ID integer
        val buildingName: String, //楼宇名称 string
        val pointNum: Int, //巡更点总数 integer
        val signNum: Int, //已巡更点数量 integer
        val unSignNum: Int, //正常漏sign数量 integer
        val exSignNum: Int, //异常漏sign数量 integer
        var clickFlag :Boolean= false,//页面显示用 是否展开
        val pointList: List<PointList>
)

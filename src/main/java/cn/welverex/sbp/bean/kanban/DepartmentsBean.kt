package cn.welverex.sbp.bean.kanban

//部门列表
data class DepartmentsBean(
        val departmentName: String,
        val memberNum: Int,
        val totalNum: Int,
        val completedNum: Int,
        val completedRate: Number,
        val responseRate: Number,
        val timelinessRate: Number,
        var clickFlag: Boolean=false,
        val staffs: List<Staffs>
)

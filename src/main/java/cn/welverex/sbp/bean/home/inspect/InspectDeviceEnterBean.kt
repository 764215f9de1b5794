package cn.welverex.sbp.bean.home.inspect

//"result": 2 //巡检结果 1合格 2不合格 3未巡检
//"scenePhoto": "", //照片
data class InspectDeviceEnterBean(
        val result: Int = 1,
        val scenePhoto: String? = null,
        val isPicture: Int? = null // 是否必须拍照 1 是 0 否
)

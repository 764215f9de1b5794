package cn.welverex.sbp.bean.dynamic

/**
 * desc   :公告分页
 */
data class NoticePageBean(
    val noticeId: String,//公告id
    val title: String,//标题
    val content: String,//内容
    val noticeType: Int, //公告类型
    val status: String,//状态
    val createName: String, //创建人
    val createdAt: Long,//创建时间
    val updateName: String,//发布人
    val updatedAt: Long//发布时间
)

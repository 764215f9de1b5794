package cn.welverex.sbp.bean.home

/**
 * Every property is non-null with no default, so each field must be supplied on construction;
 * applicationOwnerIds is typed Any, so callers must cast it.
 */
data class HomeApplication(
    val applicationId: Int, //应用ID
    val applicationKey: String, //应用key
    val applicationName: String, //应用名称
    val applicationOwnerIds: Any, //负责人Id
    val applicationOwnerList: List<Any>, //负责人
    val createdAt: Long, //创建时间
    val createdBy: Int, //创建人
    val formTemplateKey: Int, //表单key
    val iconUrl: String, //应用icon
    val isDeleted: String, //是否已删除
    val oindex: Int,
    val optionalOwnerType: Int,
    val processDefId: String,//流程id
    val processDefKey: String, //流程key
    val updateName: String, //修改人
    val updatedAt: Long, //修改时间
    val updatedBy: Int, //修改人Id
    val visibleTerminal: String,
    val visibleTerminalStatus: String
)

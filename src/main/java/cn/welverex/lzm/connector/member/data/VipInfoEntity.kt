package cn.welverex.lzm.connector.member.data

/**
 * Only nextMembershipLevelName is nullable; the other fields must always be present.
 */
data class VipInfoEntity(
    val experience: Int, // Int 当前等级成长值
    val integralMax: Int, // Int 当前等级成长值最大值
    val integralMin: Int, // Int 当前等级成长值最小值
    val membershipLevel: String, // 当前等级名称
    val memberLevelId: Int, // Int 当前等级ID
    val points: Int, // 用户积分
    val membershipLevelName: String,
    val nextMembershipLevelName: String? // 下一等级成长名称
)

package cn.welverex.lzm.connector.member.data

class VipCenterInfoEntity {
    var signTimes = 0 //Int 已签到天数
    var memberLevelId = 0 // Int 等级id
    var points = 0 // Int 积分值
    var isSignedIn = 0 // 今日是否签到(0:否,1:是)
    var isLevelUp = 0 // 是否可升级(0:否,1:是)
    var interestNum = 0 // Int 权益数量
    var experience = 0 //Int 成长值
    var membershipLevel: String?=null //String 会员等级名称
    /**
     * Starts empty rather than null, so iterating needs no null check.
     */
    var signList: ArrayList<SignInfoEntity> = ArrayList()
    /**
     * Starts empty, so an absent list reads as no benefits.
     */
    var interests: List<BenefitEntity> = ArrayList()
}

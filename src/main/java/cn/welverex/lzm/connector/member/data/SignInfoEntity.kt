package cn.welverex.lzm.connector.member.data

class SignInfoEntity {
    /**
     * Compared as an Int flag, not a Boolean: 0 or 1.
     */
    var isSignedIn: Int = 0// 是否已签到?0:未签到 1:已签到
    var points = 0 // 积分
    var signDateDesc = ""//上方文字
}

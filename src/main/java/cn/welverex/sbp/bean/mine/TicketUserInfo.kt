package cn.welverex.sbp.bean.mine

//移动办公-绑定用户信息
data class TicketUserInfo(
    val appDeviceId: String,
    val appDeviceType: Int,
    val avatar: String,
    val companyId: Int,
    val companyName: String,
    val departmentId: Int,
    val departmentName: String,
    val entStatus: Int,
    val gender: Int,
    val isHiddenContact: Int,
    val mppDeviceType: Int,
    val nickname: String,
    val phone: String,
    val pmppDeviceId: String,
    val pmppDeviceType: Int,
    val position: String,
    val realname: String,
    val userId: Int
)

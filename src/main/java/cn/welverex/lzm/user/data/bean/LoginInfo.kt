/*
 * Holds login credentials; setting password stores its lowercased SHA-256 digest rather than the
 * plain text.
 */
package cn.welverex.lzm.user.data.bean

import cn.welverex.lzm.common.util.AppUtils
import org.greenrobot.essentials.StringUtils

class LoginInfo {
    var phone = ""
    var password = ""
        set(value) {
            // Only debug builds keep the plain password, in localPwd.
            if (AppUtils.isDebug()) {
                localPwd = value
            }
            field = StringUtils.digest(value, "SHA-256", "UTF-8").toLowerCase();
        }
    var deviceId = ""
    var deviceType = 1
    var localPwd = ""
}

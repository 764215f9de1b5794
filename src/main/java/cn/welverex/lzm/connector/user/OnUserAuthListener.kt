/*
 * Declares an ARouter provider callback reporting whether user authentication succeeded.
 */
package cn.welverex.lzm.connector.user

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 用户认证结果监听
 */
interface OnUserAuthListener : IProvider {
    fun onAuth(success : Boolean)
}

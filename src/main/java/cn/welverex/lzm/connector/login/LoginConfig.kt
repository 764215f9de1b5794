/*
 * Declares an ARouter provider contract for customizing the login screen; each hook has a default,
 * so implementers override only what they need.
 */
package cn.welverex.lzm.connector.login

import android.content.Context
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.template.IProvider

interface LoginConfig : IProvider {
    /**
     * 设置登录页面背景
     */
    fun resetBackground(rootView: View) {
    }

    /**
     * By default the bottom logo is shown.
     */
    fun showBottomLogo(): Boolean {
        return true
    }

    fun resetRegister(context: Context, tv: TextView) {}

    fun resetForget(context: Context, tv: TextView) {}
}

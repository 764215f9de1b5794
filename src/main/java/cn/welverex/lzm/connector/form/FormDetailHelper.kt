/*
 * Optional hooks for a custom form header and footer view; both return null by default.
 */
package cn.welverex.lzm.connector.form

import android.view.View

/**
 * 动态表单回调接口
 */
interface FormDetailHelper {

    /**
     * 自定义header view
     */
    fun getFormHeaderView(): View? {
        return null
    }

    /**
     * 自定义脚部 view
     */
    fun getFormFooterView(): View? {
        return null
    }
}

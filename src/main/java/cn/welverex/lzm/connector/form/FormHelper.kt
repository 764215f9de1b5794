/*
 * An optional hook that supplies only a footer view, which is null by default.
 */
package cn.welverex.lzm.connector.form

import android.view.View

/**
 * 动态表单回调接口
 */
interface FormHelper {

    /**
     * 自定义脚部 view
     */
    fun getFormFooterView(): View? {
        return null
    }
}

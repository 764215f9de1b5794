package cn.welverex.lzm.connector.form

import android.view.MotionEvent
import android.view.View

/**
 * 检测表单输入相关
 */
interface FormInputResult {

    /**
     * 是否存在输入
     * @return true 有输入，false 无输入
     */
    fun hasInput(): Boolean

    /**
     * 输入是否全部为空
     * 如果提交时输入全部为空则放过
     * @return true 全部为空，false 存在输入
     */
    fun isInputEmpty(): Boolean

    /**
     * 提交前检测输入是否安全
     * 必填项是否输入完整，输入是否合法
     * @return true 通过，false 失败
     */
    fun checkSubmitEnable(): Boolean

    /**
     * 图片上传结束后，判断页面是否可以继续提交操作
     * 检查结果通过 result 回调返回
     */
    fun checkAfterUpload(result: (String?) -> Unit)

    /**
     * 点击空白处时，清除焦点，收起键盘
     */
    fun clearEditTextFocus(ev: MotionEvent, v: View?)

    /**
     * 动态表单 表单相关具体信息
     */
    fun formResult(): FormTemplateDetailEntity
}

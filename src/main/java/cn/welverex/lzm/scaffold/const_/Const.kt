package cn.welverex.lzm.scaffold.const_

/**
 * 常量配置
 */
object Const {

    /**
     * 是否进入过新的产品
     */
    const val HAS_ENTER_NEW_PRO: String = "has_enter_new_pro"
}

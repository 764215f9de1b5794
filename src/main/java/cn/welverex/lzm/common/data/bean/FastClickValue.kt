package cn.welverex.lzm.common.data.bean

/**
 * The time of the last click that ViewUtil.isFastClick saw for one view.
 */
class FastClickValue {
    var lastClickTime: Long = 0
}

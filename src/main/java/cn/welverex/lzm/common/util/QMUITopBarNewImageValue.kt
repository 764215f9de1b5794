package cn.welverex.lzm.common.util

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes

/**
 * 标题栏上的一个图片按钮
 * @param viewId: 按钮 id，可用于 QMUITopBarWrapper.showChildViewById
 * @param icon: 图片资源，iconDrawable 不为 null 时不使用
 * @param iconDrawable: 图片
 * @param rightLongClickListener: 长按时调用
 * @param onClickListener: 点击时调用
 */
data class QMUITopBarNewImageValue(
    val viewId: Int,
    @DrawableRes val icon: Int = 0,
    val iconDrawable: Drawable? = null,
    val rightLongClickListener: View.OnClickListener? = null,
    val onClickListener: View.OnClickListener? = null
) {

    /**
     * 图片资源加点击事件，点击事件可作为尾随 lambda
     */
    constructor(
        id: Int,
        @DrawableRes imageResId: Int,
        onClickListener: View.OnClickListener
    ) : this(viewId = id, icon = imageResId, onClickListener = onClickListener)
}

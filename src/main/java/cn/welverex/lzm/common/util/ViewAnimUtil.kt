/*
 * Starts and stops the shared rotate animation on a view; clearAnim cancels whatever animation
 * startRotate attached.
 */
package cn.welverex.lzm.common.util

import android.view.View
import android.view.animation.AnimationUtils
import cn.welverex.lzm.common.R

object ViewAnimUtil {
    /**
     * 开启旋转
     */
    fun startRotate(view: View) {
        val animation = AnimationUtils.loadAnimation(view.context, R.anim.rotate_anim)
        view.startAnimation(animation)
    }

    /**
     * 取消旋转
     */
    fun clearAnim(view: View) {
        view.clearAnimation()
    }
}

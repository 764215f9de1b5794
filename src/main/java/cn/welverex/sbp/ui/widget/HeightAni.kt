/*
 * Reads and sets a lazily created view's layoutParams height as a plain Int.
 */
package cn.welverex.sbp.ui.widget

import android.view.View

/**
 * 属性动画封装类
 */
internal class HeightAni(private val view: Lazy<View?>) {
    val aniHeight: Int
        get() {
            // Checking isInitialized first avoids forcing the lazy view into existence, so an
            // uncreated view reads as 0.
            if(view.isInitialized().not()) return 0
            val layout = this.view.value?.layoutParams
            return layout?.height ?: 0
        }

    fun setAniHeight(height: Int) {
        if(view.isInitialized().not()) return
        val layout = this.view.value?.layoutParams
        layout?.height = height
        this.view.value?.layoutParams = layout
    }
}

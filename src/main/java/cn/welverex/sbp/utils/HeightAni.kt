/*
 * Exposes a view's layout height as a readable and writable int property.
 */
package cn.welverex.sbp.utils

import android.view.View

class HeightAni(private val view: View) {

    var aniHeight: Int
        get() = view.layoutParams?.height ?: 0
        set(height) {
            view.layoutParams?.height = height
            // Assigning the same params again makes the view lay out with the new height. When
            // params are null, the getter returns 0 and the setter changes nothing.
            view.layoutParams = view.layoutParams
        }
}

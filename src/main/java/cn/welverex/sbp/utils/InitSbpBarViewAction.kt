/*
 * Holds a one-argument view callback whose body does no work.
 */
package cn.welverex.sbp.utils

import android.view.View

val InitSbpBarViewAction: (View) -> Unit = {
}

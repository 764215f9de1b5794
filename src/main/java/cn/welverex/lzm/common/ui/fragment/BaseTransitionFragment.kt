/*
 * Requires subclasses to supply a transitionView and a baseName string; nothing here reads them.
 */
package cn.welverex.lzm.common.ui.fragment

import android.view.View
import androidx.fragment.app.Fragment

/***************
 ***************
 *动画管理
 ************
 ***********/
abstract class BaseTransitionFragment : Fragment() {
    abstract val transitionView: View
    abstract val baseName: String
}

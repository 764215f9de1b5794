/*
 * Base for FragmentPagerAdapter subclasses that also expose a base name and a transition view for
 * each page. A null FragmentManager fails at construction.
 */
package cn.welverex.lzm.common.adapter

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class BaseTransitionPagerAdapter(fm: FragmentManager?) :
    FragmentPagerAdapter(fm!!) {

    abstract fun getBaseName(position: Int): String?

    abstract fun getTransitionView(position: Int): View
}

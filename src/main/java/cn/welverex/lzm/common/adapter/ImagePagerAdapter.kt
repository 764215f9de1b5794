/*
 * Pager adapter that builds one ImageByPhotoViewFragment per Uri up front, all sharing the same
 * share-element flag and drag listener. It serves these fragments by position, along with each
 * fragment's base name and transition view.
 */
package cn.welverex.lzm.common.adapter

import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.ui.fragment.BaseTransitionFragment
import cn.welverex.lzm.common.ui.fragment.ImageByPhotoViewFragment
import cn.welverex.lzm.common.widget.DragChangedListener

class ImagePagerAdapter(
    fm: FragmentManager?, dataSets: List<Uri>,
    isShareElement: Boolean, dragChangedListener: DragChangedListener?
) : BaseTransitionPagerAdapter(fm) {

    private var mFragments = mutableListOf<BaseTransitionFragment>()

    /**
     * Fragments are created in list order, so page i shows dataSets[i]. An empty list gives a
     * pager with zero pages.
     */
    init {
        for (dataSet in dataSets) {
            mFragments.add(
                ImageByPhotoViewFragment.newInstance(
                    dataSet,
                    isShareElement,
                    dragChangedListener
                )
            )
        }
    }

    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount(): Int = mFragments.size


    /**
     * Positions at or past count return null instead of throwing, whereas getTransitionView
     * indexes the list directly.
     */
    override fun getBaseName(position: Int): String? {
        return if (position < count) {
            mFragments[position].baseName
        } else {
            null
        }
    }

    override fun getTransitionView(position: Int): View {
        return mFragments[position].transitionView
    }

}

/*
 * Applies a page-supplied WebTitleBean to the top bar: it keeps the title for sharing, toggles the
 * close icon, and, given an action list, rebuilds both right icons from it. Each recognised action
 * shows its icon, loads its image through loadIcon, and replaces the click listener that the icon
 * providers installed.
 */
package cn.welverex.lzm.web.fragment

import android.widget.ImageView
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.web.bean.WebTitleBean
import cn.welverex.lzm.web.bean.loadIcon

internal fun WebViewFragment.setTitleBarContent(bean: WebTitleBean) {
    // Without a topBar nothing is applied, not even shareTitle.
    topBar?.let { wrapper ->
        bean.title?.let {
            shareTitle = it
        }
        wrapper.showChildViewById(leftCloseImageValue.viewId, bean.showClose)
        // A null actions list leaves the right icons as they were; an empty list hides both.
        bean.actions?.let {
            // Hide both right buttons; only the actions listed by the page show them again.
            wrapper.showChildViewById(rightShareImageValue.viewId, false)
            wrapper.showChildViewById(rightCallImageValue.viewId, false)
            // Unknown action strings are skipped; a repeated action rebinds the same icon, so the
            // last one wins.
            it.forEach { action ->
                when (action.action) {
                    "share" -> {
                        wrapper.showChildViewById(rightShareImageValue.viewId, true)
                        (wrapper.findChildViewById(rightShareImageValue.viewId) as? ImageView)?.apply {
                            action.loadIcon(this, "title_bar_share_black_icon")
                            setOnClickListener {
                                share(action)
                            }
                        }
                    }
                    "phone" -> {
                        wrapper.showChildViewById(rightCallImageValue.viewId, true)
                        (wrapper.findChildViewById(rightCallImageValue.viewId) as? ImageView)?.apply {
                            action.loadIcon(this, "title_bar_call_icon")
                            setOnClickListener {
                                TipManager.callPhone(requireContext(), action.data)
                            }
                        }
                    }
                }
            }
        }
    }
}

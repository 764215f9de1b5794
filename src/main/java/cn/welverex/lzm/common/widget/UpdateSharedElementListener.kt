package cn.welverex.lzm.common.widget

import android.view.View

/**
 * 大图浏览退出时更新共享元素
 *
 * When the image browser closes on another picture than the one opened, the calling page is
 * asked for the view that shows that picture, so the exit animation lands on it.
 */
interface UpdateSharedElementListener {

    /**
     * @param position index of the picture shown when the browser closed
     * @param url      path of that picture's Uri, as carried in the transition name
     * @return the view showing that picture, or null to keep the view first tapped
     */
    fun onUpdateSharedElement(position: Int, url: String?): View?
}

/*
 * Shows one inspection node's result, person, update time and scene photos in a layout that is
 * inflated from a ViewStub only when first needed. The stub sits behind a lazy so inflation
 * happens once, and each child view is looked up lazily from it. show only toggles visibility once
 * the layout exists, while bind hides the block when showInfo() is false or else fills it and
 * makes it visible.
 */
package cn.welverex.sbp.ui.widget

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.toPhotoList
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.InspectDeviceDetailsBean
import cn.welverex.sbp.bean.home.inspect.getStatus
import cn.welverex.sbp.bean.home.inspect.showInfo

/**
 * @description 巡检详情：节点详情
 * @file InspectInfoItemView
 */
class InspectInfoItemView constructor(viewStub: ViewStub) {

    /**
     * The Lazy is kept as an object rather than used as a delegate, so show can check
     * isInitialized() without inflating the stub.
     */
    private val view = lazy {
        viewStub.inflate()
    }

    private val tvResult by lazy { view.value?.findViewById<TextView>(R.id.tvResult) }
    private val tvPerson by lazy { view.value?.findViewById<TextView>(R.id.tvPerson) }
    private val tvTime by lazy { view.value?.findViewById<TextView>(R.id.tvTime) }
    private val vsPhoto by lazy {
        view.value?.findViewById<MultiPhotoView>(R.id.mvPhoto)?.apply {
            radius = 4
            spanCount = 4
        }
    }

    fun show(boolean: Boolean) {
        // Nothing to hide or show while the stub has not been inflated yet
        if (!view.isInitialized()) {
            return
        }

        view.value?.visibility = if (boolean) {
            View.VISIBLE
        } else View.GONE
    }

    fun bind(bean: InspectDeviceDetailsBean) = bean.apply {
        // Hiding goes through show, so a bean with nothing to show never forces inflation.
        if (!bean.showInfo()) {
            show(false)
            return@apply
        }

        view.value?.visibility = View.VISIBLE

        tvResult?.text = bean.getStatus()

        tvPerson?.text = bean.userName
        // A null updateTime yields an empty string, so a reused view never keeps an earlier time.
        tvTime?.text = bean.updateTime?.let { TimeUtil.formatDataAccurateMinute(it) } ?: ""

        val list = bean.scenePhoto.toPhotoList()
        // With no photos the whole photo grid is hidden, not left empty.
        if (list.isNotEmpty()) {
            vsPhoto?.visibility = View.VISIBLE

            vsPhoto?.bindData(list.map { FeedBackImg(it) }, 10, false)
        } else {
            vsPhoto?.visibility = View.GONE
        }
    }
}

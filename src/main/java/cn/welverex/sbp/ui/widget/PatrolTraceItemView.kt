/*
 * Renders one patrol trajectory entry as a timeline row: a time column, a header dot with
 * connector lines, a coloured title, operator and description text, and an optional photo grid.
 * The host calls bind for each entry, passing whether the row is the first or last one and whether
 * the patrol is finished. bind picks colours from those flags, appends pass and result labels to
 * the title and colours each part of it separately. It then shows or hides the photo grid, which
 * comes from a ViewStub that is inflated on first use.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone

import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.showHtml
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.patrol.OrderTrajectory
import cn.welverex.sbp.utils.modifyColor
import kotlinx.android.synthetic.main.sbp_layout_patrol_trace_item.view.*

class  PatrolTraceItemView constructor(context: Context, attr: AttributeSet? = null) :
    ConstraintLayout(context, attr) {

    private var entity: OrderTrajectory? = null

    // Photo grid is inflated from its stub only when a trace has photos
    private val mpvPhoto = lazy {
        (findViewById<ViewStub>(R.id.vsPhoto).inflate() as? MultiPhotoView)?.also { photo ->
            photo.radius = 4
            photo.spanCount = 4
            photo.setPadding(0, dp2px(context, 5), 0, dp2px(context, 5))
        }
    }

    // Colour lookups are lazy so that resources are read only once bind first needs them.
    private val colorC1 by lazy {
        ContextCompat.getColor(context, R.color.c1)
    }
    private val colorC4 by lazy {
        ContextCompat.getColor(context, R.color.c4)
    }
    private val colorC5 by lazy {
        ContextCompat.getColor(context, R.color.c5)
    }
    private val colorC6 by lazy {
        ContextCompat.getColor(context, R.color.c6)
    }

    // These labels are appended in parentheses to the title and then found again by text to colour
    // them.
    private val passText = "通过"
    private val unPassText = "不通过"
    private val normalText = "巡更正常"
    private val unusualText = "异常终止"

    private val passColor by lazy {
        ContextCompat.getColor(context, R.color.c1)
    }
    private val unPassColor by lazy {
        ContextCompat.getColor(context, R.color.c3)
    }

    // The layout must be inflated into this view here, before bind runs, because bind reaches its
    // child views through the synthetic properties.
    init {
        val padding = dp2px(context, 15)
        setPadding(padding, 0, padding, 0)
        LayoutInflater.from(context)
            .inflate(
                R.layout.sbp_layout_patrol_trace_item,
                this, true
            )
    }

    fun bind(t: OrderTrajectory, first: Boolean, end: Boolean, finish: Boolean): Unit? {
        this.entity = t

        var title = t.title

        // Only the first row of an unfinished patrol is highlighted with c1, and finish then greys
        // every row with c6; for example, first=true and finish=false give c1 for the time, date
        // and subtitle colours.
        val beginRest = first && !finish
        var redColor = if (beginRest) colorC1 else colorC4
        var subColor = if (beginRest) colorC1 else colorC5
        if (finish) {
            redColor = colorC6
            subColor = colorC6
        }

        tvTime.setTextColor(redColor)
        tvDate.setTextColor(subColor)
        tvSubTitle.setTextColor(subColor)
        tvDescribe.setTextColor(subColor)

        viewHeaderPoint.setBackgroundResource(
            if (beginRest)
                R.drawable.sbp_bg_c1_r8 else R.drawable.sbp_bg_c6_r8)

        lineTop.visibility = if (first) View.INVISIBLE else View.VISIBLE
        lineBottom.visibility = if (end) View.INVISIBLE else View.VISIBLE

        // isPass 1 means pass and 2 means fail; any other value adds no label.
        val evaluateTitle = when (t.isPass) {
            1 -> passText
            2 -> unPassText
            else -> ""
        }

        val resultTitle = when (t.result) {
            1 -> normalText
            2 -> unusualText
            else -> ""
        }

        if (evaluateTitle.isNotBlank()) {
            title = "$title($evaluateTitle)"
        }

        if (resultTitle.isNotBlank()) {
            title = "$title($resultTitle)"
        }

        val spanTitle = SpannableStringBuilder(title)

        var lastIndex = 0
        var index = -1

        // For the title "A(通过)(巡更正常)", the range [0,2) takes redColor, "通过" takes passColor, and
        // lastIndex becomes 4.
        if (evaluateTitle.isNotBlank()) {
            index = spanTitle.indexOf(evaluateTitle)
        }
        if (index >= 0) {
            lastIndex = index + evaluateTitle.length
            val color = when (t.isPass) {
                1 -> passColor
                2 -> unPassColor
                else -> redColor
            }
            spanTitle.modifyColor(redColor, 0, index)
            spanTitle.modifyColor(
                color,
                index, lastIndex
            )

        }
        // index is reset so that a position found for the evaluate label is not reused for the
        // result label.
        index = -1
        if (resultTitle.isNotBlank()) {
            index = spanTitle.indexOf(resultTitle)
        }
        if (index >= 0) {
            val end = index + resultTitle.length
            val color = when (t.result) {
                1 -> passColor
                2 -> unPassColor
                else -> redColor
            }

            // This colours the gap between the end of the evaluate label, or 0 when there is none,
            // and the start of the result label.
            spanTitle.modifyColor(
                redColor,
                lastIndex, index
            )
            spanTitle.modifyColor(color, index, end)
            lastIndex = end
        }
        // Whatever follows the last coloured label, or the whole title when there is no label,
        // takes redColor.
        spanTitle.modifyColor(redColor, lastIndex, spanTitle.length)

        tvTitle.text = spanTitle

        tvSubTitle.showHtml(t.operator)
        tvDescribe.text = t.describe
        tvDescribe.isGone =
            t.describe.isNullOrBlank()
        tvSubTitle.isGone =
            t.operator.isNullOrBlank()

        // A missing timestamp shows the current time.
        val timeAt = t.timeAt ?: System.currentTimeMillis()
        val dateStrMS = TimeUtil.formatDateMS(timeAt)
        tvTime.text = dateStrMS
        val dateStr = TimeUtil.formatDateYMD(timeAt)
        tvDate.text = dateStr

        // A value like ["a.jpg","b.jpg"] becomes a.jpg and b.jpg once quotes and brackets are
        // removed; blank pieces are dropped.
        val pathUrls = t.photos?.split(",")?.mapNotNull {
            val url = it.replace("\"", "")
                .replace("[", "")
                .replace("]", "")
            if (url.isNotBlank()) {
                FeedBackImg(url)
            } else null
        }

        return if (pathUrls.isNullOrEmpty()) {
            // Checking isInitialized avoids inflating the stub just to hide it when the row has no
            // photos.
            if (mpvPhoto.isInitialized()) {
                mpvPhoto.value?.visibility = View.GONE
            }
            Unit
        } else {
            // The first access inflates the stub; if the inflated view is not a MultiPhotoView,
            // value is null and both calls are skipped.
            mpvPhoto.value?.visibility = View.VISIBLE
            mpvPhoto.value?.bindData(
                pathUrls.toMutableList(),
                10, false, false
            )
        }
    }
}

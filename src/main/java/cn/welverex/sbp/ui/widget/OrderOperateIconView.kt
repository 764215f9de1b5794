/*
 * One icon-over-label button in a ticket action bar, with both child views built in code and
 * placed with a ConstraintSet. bind sets it up either for a single action or, when given a
 * non-empty list, as a "更多" entry that stands for several actions. A click on a single action
 * calls listener directly. With a list, the click opens an OperateMoreDialog of those actions and
 * forwards the chosen one to the same listener. The left and right flags shift the icon and label
 * toward one side.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketActionEntity
import cn.welverex.sbp.bean.home.order.getIcon
import cn.welverex.sbp.dialog.OperateMoreDialog
import com.qmuiteam.qmui.alpha.QMUIAlphaConstraintLayout

internal class OrderOperateIconView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : QMUIAlphaConstraintLayout(context, attrs) {
    private var action: TicketActionEntity? = null
    /**
     * A non-empty list turns this view into the "more" button. When it is null or empty, the
     * single action is used.
     */
    private var actionList: List<TicketActionEntity>? = null

    /**
     * Ids are set on both children because ConstraintSet connections address views by id.
     */
    private val icon = ImageView(context).apply {
        id = R.id.image_view
        val size = context.dp2px(24)
        layoutParams = ViewGroup.LayoutParams(size, size)
        scaleType = ImageView.ScaleType.CENTER_CROP
        isFocusable = false
        isClickable = false
    }

    private val text = TextView(context).apply {
        id = R.id.text_view
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(ContextCompat.getColor(context, R.color.c5))
        isFocusable = false
        isClickable = false
    }

    /**
     * Called both for direct clicks and for items picked in the dialog. It is read at click time,
     * so it can be set after bind.
     */
    var listener: ((TicketActionEntity) -> Unit)? = null

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val padding = context.dp2px(11)
        setPadding(0, padding, 0, padding)
        setBackgroundResource(R.color.translucent)

        addView(icon)
        addView(text)

        // Until bind runs, the pair is laid out with left = true, which gives a 0.3 bias.
        setLayout(true)

        setOnClickListener {
            if (actionList.isNullOrEmpty()) {
                action?.let {
                    listener?.invoke(it)
                }
            } else {
                (context as? FragmentActivity)?.let {
                    val dialogFragment = OperateMoreDialog::class.java.simpleName
                    // Any dialog already shown under the same tag is removed synchronously before
                    // a new one is shown, so only one copy is added under that tag.
                    val fragment = it.supportFragmentManager.findFragmentByTag(dialogFragment)
                    (fragment as? OperateMoreDialog)?.let { d ->
                        it.supportFragmentManager.beginTransaction()
                            .remove(d)
                            .commitNowAllowingStateLoss()
                    }
                    OperateMoreDialog()
                        .apply {
                            // Forwards to the outer view's listener as it stands at selection
                            // time.
                            this.moreItemListener = {
                                this@OrderOperateIconView.listener?.invoke(it)
                            }
                        }
                        .show(it.supportFragmentManager, dialogFragment, actionList.orEmpty())
                }
            }
        }
    }

    /**
     * If left and right are both true, left wins. A null flag counts the same as false.
     */
    fun bind(action: TicketActionEntity, left: Boolean? = false, right: Boolean? = false, actionList: List<TicketActionEntity>? = null) {
        this.action = action
        this.actionList = actionList
        if (actionList.isNullOrEmpty()) {
            text.text = action.actionName
            setIcon(action.getIcon())
        } else {
            text.text = "更多"
            setIcon(R.mipmap.lzm_wg_xq_gengduo)
        }
        setLayout(left, right)
    }

    private fun setLayout(left: Boolean? = false, right: Boolean? = false) {
        val set = ConstraintSet()
        // clone copies the children's current constraints, so the connections below start from the
        // view's present state.
        set.clone(this)

        set.connect(icon.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(icon.id, ConstraintSet.BOTTOM, text.id, ConstraintSet.TOP)
        set.connect(icon.id, ConstraintSet.START, text.id, ConstraintSet.START)
        set.connect(icon.id, ConstraintSet.END, text.id, ConstraintSet.END)

        set.connect(text.id, ConstraintSet.TOP, icon.id, ConstraintSet.BOTTOM)
        set.connect(text.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        // Examples: left = true with any right gives 0.3; left = null with right = true gives 0.7;
        // both false gives 0.5.
        val bias = when (left) {
            true -> 0.3f         //左边
            else -> when (right) {
                true -> 0.7f     //右边
                else -> 0.5f     //中间
            }
        }
        // Only the text is centred between the parent edges. The icon follows it because the
        // icon's start and end are tied to the text.
        set.center(text.id, ConstraintSet.PARENT_ID, ConstraintSet.START,
            0, ConstraintSet.PARENT_ID, ConstraintSet.END, 0, bias)

        set.applyTo(this)
    }

    private fun setIcon(@DrawableRes iconId: Int) {
        // If the resource fails to load, the error is printed and the icon keeps whatever image it
        // had before.
        try {
            icon.setImageResource(iconId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

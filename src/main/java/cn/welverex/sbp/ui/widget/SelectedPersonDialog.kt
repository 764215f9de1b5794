/*
 * A bottom-sheet overlay that lists selected persons above a dim backdrop, with a clear action and
 * a delete button on each row. show fills the adapter and opens the sheet. A row delete removes
 * that row, notifies deleteListener and closes the sheet once the list is empty. The backdrop's
 * visibility follows the sheet state through a callback. A host screen can pass back presses to
 * onBackPress so that an open sheet closes first.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity

import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.sbp_layout_selected_person.view.*

class SelectedPersonDialog : ConstraintLayout {
    // Removes the row, then reports it, then closes the sheet if it was the last row. For example,
    // deleting one of two rows leaves dataSize at 1 and the sheet open, while deleting the final
    // row leaves 0 and hides the sheet.
    private val listener: (TicketHandlerUserEntity) -> Unit = {
        adapter.removeOne(it)
        deleteListener?.invoke(it)
        if (adapter.dataSize == 0) toggleSheet()
    }
    // The first access sets up rvData with a vertical list and dividers, so it must happen after
    // inflation, as it does in show or in a row delete.
    private val adapter by lazy {
        SelectedPersonAdapter(context, listener).also {
            rvData.layoutManager = LinearLayoutManager(context)
            rvData.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            rvData.adapter = it
        }
    }
    // clClear is not involved here: this looks up clContent, which exists only after inflation, so
    // the constructor touches it after inflating the layout.
    private val bottomSheetBehavior by lazy {
        BottomSheetBehavior.from(clContent)
    }

    // Runs before the sheet closes, and the adapter's rows are not cleared here.
    var clearListener: (() -> Unit)? = null
    var deleteListener: ((TicketHandlerUserEntity) -> Unit)? = null

    // Callers use both the property and the setter form; the JVM name keeps this apart from the
    // property's own accessor.
    @JvmName("clearListenerOf")
    fun setClearListener(listener: () -> Unit) {
        clearListener = listener
    }

    @JvmName("deleteListenerOf")
    fun setDeleteListener(listener: (TicketHandlerUserEntity) -> Unit) {
        deleteListener = listener
    }

    constructor(context: Context, attr: AttributeSet? = null) : super(context, attr) {
        setBackgroundResource(R.color.translucent)
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_selected_person, this, true)
        // Lets the sheet rest in the collapsed state, which is the state toggleSheet opens to.
        bottomSheetBehavior.skipCollapsed = false
        // Starting hidden keeps the sheet invisible until show is called.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only the hidden state removes the backdrop, and expanded or dragging states keep
                // whatever visibility the backdrop already has.
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> viewBg.visibility = View.GONE
                    BottomSheetBehavior.STATE_SETTLING -> viewBg.visibility = View.VISIBLE
                    BottomSheetBehavior.STATE_COLLAPSED -> viewBg.visibility = View.VISIBLE
                    else -> {

                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

        })
        // Dims the screen behind the sheet, and a tap on the dimmed area closes the sheet.
        viewBg.setBackgroundResource(R.color.color_80000000)
        viewBg.setOnClickListener {
            toggleSheet()
        }
        tvClear.setOnClickListener {
            clearListener?.invoke()
            toggleSheet()
        }
    }

    // Returns true only when it hid a visible sheet, so the host's own back handling runs
    // otherwise. Exceptions are printed and treated as not consumed.
    fun onBackPress(): Boolean {
        try {
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun show(list: List<TicketHandlerUserEntity>) {
        // An empty list leaves both the previous rows and the sheet state untouched.
        if (list.isEmpty()) return
        adapter.refreshData(list)
        // From the initial hidden state, this opens the sheet collapsed with the new rows.
        toggleSheet()
    }

    // Opens a hidden sheet collapsed and hides an open one; other states are left alone
    private fun toggleSheet() {
        // Settling and dragging states match neither branch, so taps made during an animation
        // change nothing.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED || bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }
}

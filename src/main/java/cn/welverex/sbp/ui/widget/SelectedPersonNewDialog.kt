/*
 * A bottom sheet that lists selected people over a translucent backdrop, with per-row delete and a
 * clear-all action. show() loads a list into the adapter and toggles the sheet, while the sheet's
 * state callback shows or hides the backdrop. Deleting the last row, tapping the backdrop or
 * pressing clear all toggle the sheet through switch(), and outside code learns of deletes and
 * clears through the two public listeners. onBackPress() lets a host hide the sheet and learn
 * whether the back press was used.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.sbp.R
import cn.welverex.sbp.bean.mine.Ungroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_SETTLING
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class SelectedPersonNewDialog(context: Context, attr: AttributeSet? = null) : ConstraintLayout(context, attr) {

    private var avatar: String = ""

    var deleteListener: ((Ungroup) -> Unit)? = null
    var clearListener: (() -> Unit)? = null

    // Callers use both the property and the setter form; the JVM name keeps this apart from the
    // property's own accessor.
    @JvmName("deleteListenerOf")
    fun setDeleteListener(listener: (Ungroup) -> Unit) {
        deleteListener = listener
    }

    @JvmName("clearListenerOf")
    fun setClearListener(listener: () -> Unit) {
        clearListener = listener
    }

    /**
     * Runs for each delete tap: it drops the row, tells the outside listener, then hides the sheet
     * once no rows are left.
     */
    private val listener: (Ungroup) -> Unit = {
        adapter.removeOne(it)
        deleteListener?.invoke(it)
        if (adapter.dataSize == 0) switch()
    }


    /**
     * Built on first access. That first access happens in show(), after avatar has been set, so
     * the adapter keeps the avatar from the first show() and later calls do not change it.
     */
    private val adapter: SelectedPersonNewAdapter by lazy {

        SelectedPersonNewAdapter(context, listener, avatar).also {
            val rvData = findViewById<RecyclerView>(R.id.rvData)
            rvData.layoutManager = LinearLayoutManager(context)
            rvData.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            rvData.adapter = it
        }
    }


    /**
     * Must be read only after the layout is inflated, because clContent does not exist before
     * that.
     */
    private val bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout> by lazy {
        val clContent = findViewById<ConstraintLayout>(R.id.clContent)
        BottomSheetBehavior.from(clContent)
    }

    init {
        setBackgroundResource(R.color.translucent)
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_selected_person_new, this, true)

        bottomSheetBehavior.skipCollapsed = false
        bottomSheetBehavior.state = STATE_HIDDEN
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            // Hidden removes the backdrop, and collapsed or settling brings it back. Other states
            // leave it as it is.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == STATE_HIDDEN) {
                    findViewById<View>(R.id.viewBg).visibility = View.GONE
                } else if (newState == STATE_COLLAPSED || newState == STATE_SETTLING) {
                    findViewById<View>(R.id.viewBg).visibility = View.VISIBLE
                }
            }
        })
        // A tap on the backdrop goes through switch(), so it hides a collapsed or expanded sheet.
        findViewById<View>(R.id.viewBg).run {
            setBackgroundResource(R.color.color_80000000)
            setOnClickListener { switch() }
        }

        // The clear listener runs before switch(), so it sees the sheet still open.
        findViewById<QMUIAlphaTextView>(R.id.tvClear).setOnClickListener {
            clearListener?.invoke()
            switch()
        }
    }

    /**
     * Returns true only when the sheet was showing and is now being hidden. On an exception it
     * logs the error and returns false.
     */
    fun onBackPress(): Boolean {
        try {
            return if (bottomSheetBehavior.state != STATE_HIDDEN) {
                bottomSheetBehavior.state = STATE_HIDDEN
                true
            } else false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * An empty list returns early, with no refresh and no toggle.
     */
    fun show(list: MutableList<Ungroup>, avatar: String?) {
        if (list.isEmpty()) return
        // A null avatar becomes the text "null".
        this.avatar = avatar.toString()

        adapter.refreshData(list)

        // This toggles the sheet rather than opening it. If the sheet is already collapsed,
        // calling show() hides it.
        switch()
    }

    /**
     * Hidden goes to collapsed, and expanded or collapsed goes to hidden. Any other state, such as
     * dragging or settling, is ignored, so a tap made mid-animation does nothing.
     */
    private fun switch() {
        when {
            bottomSheetBehavior.state == STATE_HIDDEN -> {
                //展示
                bottomSheetBehavior.state = STATE_COLLAPSED
            }
            (bottomSheetBehavior.state == STATE_EXPANDED || bottomSheetBehavior.state == STATE_COLLAPSED) -> {
                //隐藏
                bottomSheetBehavior.state = STATE_HIDDEN
            }
        }
    }
}

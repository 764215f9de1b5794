/*
 * Bottom-sheet picker that shows a list of strings in a scrolling wheel and reports the chosen
 * entry. show() stores the list, and onStart builds a fresh layout manager and adapter each time
 * the dialog starts. The layout manager's selection callback tracks the highlighted position, and
 * the confirm button passes that text and index to listener before dismissing.
 */
package cn.welverex.lzm.user.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.connector.common.manager.PickerLayoutManager
import cn.welverex.lzm.user.R
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

 class SimpleDialog : MyBottomDialog() {
    /**
     * Receives the selected string and its index; it is called only when confirm is pressed while
     * the position lies inside the list.
     */
    var listener: ((String, Int) -> Unit)? = null
    /**
     * Index of the highlighted item, starting at the first entry.
     */
    private var mPosition = 0

    override fun getLayoutId(): Int {
        return R.layout.user_dialog_simple_layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { view: View ->
            dismissAllowingStateLoss()
        }
        // listener is called only if the list exists and has an entry at mPosition. With a null or
        // empty list nothing is reported, but the dialog still closes.
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener { view: View? ->
            if (mList != null && mList!!.size > mPosition) {
                listener?.invoke(mList!![mPosition], mPosition)
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * Set only by show() and not written to the saved state, so after recreation it stays null and
     * confirm reports nothing.
     */
    private var mList: List<String>? = null

    override fun onStart() {
        super.onStart()
        val manager = PickerLayoutManager(
            requireContext(), requireView().findViewById(R.id.rcv_simple),
            PickerLayoutManager.VERTICAL, false, 5, 0.4f, true
        )
        requireView().findViewById<RecyclerView>(R.id.rcv_simple).setLayoutManager(manager)
        val adapter: CommonAdapter<String> =
            object : CommonAdapter<String>(requireContext(), R.layout.user_item_dialog_simple, mList) {
                override fun convert(holder: ViewHolder, s: String?, position: Int) {
                    holder.setText(R.id.tv, s)
                }
            }
        // Keeps the index that confirm reads in step with whatever view the layout manager reports
        // as selected.
        manager.setOnSelectedViewListener { view, position ->
            mPosition = position
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_simple).setAdapter(adapter)
        adapter.notifyDataSetChanged()

        // Deferred with post so that the scroll to the first item runs later on the main thread
        // instead of inside onStart.
        requireView().findViewById<RecyclerView>(R.id.rcv_simple).post {
            manager.scrollToPosition(
                0
            )
        }
    }

    /**
     * Relies on requireView, so calling it before the dialog's view exists throws
     * IllegalStateException.
     */
    fun setDialogTitle(title: String?) {
        requireView().findViewById<TextView>(R.id.tv_title).text = title
    }

    /**
     * Stores the list before showing so that onStart finds it when building the adapter.
     */
    fun show(manager: FragmentManager, tag: String?, list: List<String>) {
        this.mList = list
        super.show(manager, tag)
    }
}

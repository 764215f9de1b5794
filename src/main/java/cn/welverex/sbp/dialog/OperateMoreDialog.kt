/*
 * Shows a bottom dialog that lists ticket actions and hands the chosen one back. show() copies the
 * given list into dataList before the dialog is shown, onStart() then pushes that list into the
 * adapter, and onResume() sets the content height to half the screen. Tapping a row invokes
 * moreItemListener with that item and dismisses the dialog.
 */
package cn.welverex.sbp.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketActionEntity
import kotlinx.android.synthetic.main.sbp_dialog_operate_more.*

class OperateMoreDialog : MyBottomDialog() {

    var moreItemListener: ((TicketActionEntity) -> Unit)? = null
    // Lazy, so the adapter is built on first use in onViewCreated, when requireContext() can
    // succeed; each row tap reports the item before dismissing.
    private val adapter by lazy {
        OperateMoreAdapter(requireContext()){
            moreItemListener?.invoke(it)
            dismissAllowingStateLoss()
        }
    }
    private val dataList: MutableList<TicketActionEntity> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.sbp_dialog_operate_more
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        rvData.layoutManager = LinearLayoutManager(requireContext())
        rvData.addItemDecoration(WholeSpaceItemDecoration(requireContext(), 100))
        rvData.adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the adapter always reflects the list last passed to show(); if
        // show() was never called with a list, the list is empty.
        adapter.refreshData(dataList)
    }

    override fun onResume() {
        super.onResume()
        val lp = clContent.layoutParams
        // For a 1920-pixel-high screen this sets the content height to 960 pixels.
        lp.height = requireContext().getScreenHeight() / 2
        clContent.layoutParams = lp
    }

    fun show(manager: FragmentManager, tag: String?, list: List<TicketActionEntity>) {
        // Clearing first makes a reused dialog replace its old actions instead of appending to
        // them.
        dataList.clear()
        dataList.addAll(list)
        super.show(manager, tag)
    }
}

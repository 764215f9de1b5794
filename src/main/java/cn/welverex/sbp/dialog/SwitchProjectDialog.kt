/*
 * A bottom sheet that lists SbpProject items so one can be picked. Callers must use show(manager,
 * tag, project) so the list is copied into projectList before the dialog appears. onViewCreated
 * sets up the RecyclerView, and onStart then hands projectList to the adapter. Picking an item
 * calls listener and dismisses the dialog.
 */
package cn.welverex.sbp.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.SwitchProjectAdapter
import cn.welverex.sbp.bean.SbpProject
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

/**
 * 切换收费项目
 */
class SwitchProjectDialog : MyBottomDialog() {

    /**
     * 选中监听器
     */
    var listener: ((SbpProject) -> Unit)? = null

    /**
     * Built lazily on first access in onViewCreated, when requireContext() is valid. It reads
     * listener only at click time, so listener may be set after show.
     */
    private val adapter by lazy {
        SwitchProjectAdapter(requireContext()) {
            listener?.invoke(it)
            dismissAllowingStateLoss()
        }
    }

    private val projectList = mutableListOf<SbpProject>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivClose)
            .setImageDrawable(R.drawable.svg_down_more.toDrawable(requireContext(), R.color.c6))
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<RecyclerView>(R.id.rvData).apply {
            addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL))
            addItemDecoration(SwitchProjectItemDecoration(requireContext()))
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@SwitchProjectDialog.adapter

        }
    }

    /**
     * Refreshing here applies projectList again every time the dialog starts.
     */
    override fun onStart() {
        super.onStart()
        adapter.refreshData(projectList)

    }

    override fun getLayoutId(): Int {
        return R.layout.sbp_dialog_switch_project
    }


    /**
     * Copies the items, so later changes to the caller's list do not reach the dialog.
     */
    fun show(manager: FragmentManager, tag: String?, project: List<SbpProject>) {
        projectList.clear()
        projectList.addAll(project)
        super.show(manager, tag)
    }
}

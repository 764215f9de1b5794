/*
 * Shows a bottom dialog that loads quick-reply template texts for an action key and lets the user
 * pick one in a wheel picker. showDialog() stores the key and the current text before showing, and
 * onViewCreated() then starts a coroutine that fetches the templates, using the patrol call only
 * for PATROL_QUICK_KEY. It builds a picker in the activity's content view, preselects the template
 * equal to the current text, shows the picker and dismisses this dialog. The chosen string goes to
 * selectListener, and onDestroyView() cancels a load that is still running.
 */
package cn.welverex.sbp.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.sbp.R
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.patrolReplyTemplateListAwait
import cn.welverex.sbp.service.vm.replyTemplateListAwait
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import kotlinx.android.synthetic.main.sbp_dialog_quick_reply.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 *  快捷回复
 */
class QuickReplyDialog : MyBottomDialog() {

    var selectListener: ((String) -> Unit)? = null

    private val sbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
    private var loadJob: Job? = null
    /**
     * Stays ASSIGN_KEY unless showDialog() sets another key before the view is created.
     */
    private var actionKey = ASSIGN_KEY
    private var currentText = ""

    private val textClickListener: () -> Unit = {
        selectListener?.invoke(adapter.selectText)
        dismissAllowingStateLoss()
    }
    private val adapter by lazy { SelectTextAdapter(requireContext(), textClickListener) }

    override fun getLayoutId(): Int {
        return R.layout.sbp_dialog_quick_reply
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        tvConfirm.setOnClickListener {
            // isActive is not true when there is no job or when it has finished or been cancelled,
            // so confirm is ignored only while the load is still running.
            if (loadJob?.isActive != true) {
                textClickListener.invoke()
            }
        }
        // Cancelling any earlier job first keeps at most one load per created view.
        loadJob?.cancel()
        // GlobalScope is not tied to the fragment's lifecycle, which is why onDestroyView() must
        // cancel this job; Main.immediate starts it at once when already on the main thread.
        loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            val result = if (PATROL_QUICK_KEY != actionKey)
                sbpVm.replyTemplateListAwait(this@QuickReplyDialog, actionKey)
            else
                sbpVm.patrolReplyTemplateListAwait(this@QuickReplyDialog)

            // Ends at the last index whose text equals currentText. For ["a","b","a"] and "a" it
            // is 2, and with no match it stays 0, the first entry.
            var currentIndex = 0
            result.second?.forEachIndexed { index, s ->
                if (currentText == s) {
                    currentIndex = index
                }
            }
            var pvOptions: OptionsPickerView<String>? = null
            // The bounds check treats a null list as size 0, so a stale or out-of-range index
            // reports nothing.
            val builder = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, _, _, _ ->
                if (options1 < (result.second?.size ?: 0)) {
                    selectListener?.invoke(result.second!![options1])
                }
            })
                    .setSelectOptions(currentIndex)
                    .setContentTextSize(18)
                    .setLayoutRes(R.layout.ts_dialog_single_select, CustomListener { v ->
                        val tvCancel = v.findViewById<TextView>(cn.welverex.lzm.web.R.id.tvCancel)
                        val tvConfirm = v.findViewById<TextView>(R.id.tvConfirm)
                        // Cancel only closes the picker; confirm reports the highlighted option.
                        tvCancel.setOnClickListener {
                            pvOptions?.dismiss()
                        }
                        tvConfirm.setOnClickListener {
                            pvOptions?.returnData()
                            pvOptions?.dismiss()
                        }
                    })

            // 以 Activity 的内容布局作为容器
            builder.setDecorView((context as Activity).window.decorView.findViewById(android.R.id.content))

            // The picker is assigned here, after the custom-layout listener has captured the
            // variable, so its buttons reach the built picker.
            pvOptions = builder.build<String>()
            pvOptions.setPicker(result.second)
            pvOptions.show()
            // The picker lives in the activity's content view, so it stays visible after this
            // dialog closes.
            dismissAllowingStateLoss()
        }

    }

    override fun onStart() {
        super.onStart()
        // The loading state is cancelable and is never hidden; it ends when the dialog is
        // dismissed once the picker is shown.
        statusLayout.showLoading(cancelable = true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroying the dialog's view cancels a pending load so that no picker appears afterwards.
        loadJob?.cancel()
    }

    fun showDialog(manager: FragmentManager, tag: String?, actionKey: String, currentText: String) {
        this.actionKey = actionKey
        this.currentText = currentText
        // Both fields are set before show() because the load in onViewCreated() reads them.
        super.show(manager, tag)
    }

    /**
     * Any actionKey other than PATROL_QUICK_KEY is passed to replyTemplateListAwait.
     */
    companion object {
        // 分派
        const val ASSIGN_KEY = "assign"
        // 转派
        const val RE_ASSIGN_KEY = "re-assign"
        // 完成处理
        const val COMPLETE_PROCESS_KEY = "complete-process"
        // 退回
        const val GO_BACK_KEY = "goback"
        // 挂起
        const val HANG_UP_KEY = "hang-up"
        // 巡检快捷回复
        private const val PATROL_QUICK_KEY = "patrol_quick_key"
    }
}

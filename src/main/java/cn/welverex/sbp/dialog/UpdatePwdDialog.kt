/*
 * A cancellable dialog fragment with a transparent window background that shows a project name in
 * brackets and offers cancel and submit buttons. Callers set cancelListener or submitListener
 * before a button is tapped. Each button runs its listener, if there is one, and then dismisses
 * the dialog. The name comes from the constructor, survives rebuilds through the saved state and
 * is written to the title on every start. On each resume the window is sized to 70 percent of the
 * screen width, with its height wrapping the content.
 */
package cn.welverex.sbp.dialog

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.sbp.R

import com.qmuiteam.qmui.kotlin.wrapContent

import kotlinx.android.synthetic.main.sbp_update_dialog.*

class UpdatePwdDialog(private var projectName: String = "", context: Context? = null) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog the system rebuilds gets its project name back from the saved state.
        savedInstanceState?.getString("project_name")?.let { projectName = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("project_name", projectName)
    }

    interface OnCancelListener {
        fun cancel()
    }

    var cancelListener: OnCancelListener? = null
    // A plain Kotlin callback. When it is null, the submit button only dismisses the dialog.
    var submitListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isCancelable = true
        return inflater.inflate(R.layout.sbp_update_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvCancel.setOnClickListener {
            cancelListener?.cancel()
            dismiss()
        }
        tvSubmit.setOnClickListener {
            submitListener?.invoke()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so a name restored in onCreate is shown as well. For example,
        // the name abc is displayed as [abc].
        tvProjectName.text = "[${projectName}]"
    }

    override fun onResume() {
        super.onResume()

        // The result is truncated to an int. For example, a screen 1080 px wide gives a window 756
        // px wide.
        val width = (requireContext().getScreenWidth() * 0.7).toInt()
        val resources = requireContext().resources
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog?.window?.setLayout(width, wrapContent)
        } else {
            dialog?.window?.setLayout(width, wrapContent)
        }
    }

}

/*
 * Shows a notice as a DialogFragment whose text survives recreation. show() stores title and
 * content in fields, onSaveInstanceState writes them to the bundle, and onCreate reads them back.
 * onStart copies them into the views each time the dialog becomes visible. The window gets no
 * title bar and a transparent background while the view is created, and is resized in onResume.
 */
package cn.welverex.lzm.connector.menu.dialog

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.CircleImageView
import cn.welverex.lzm.connector.R

class NoticeDialog2 : DialogFragment() {

    private var title: String? = null
    private var content: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(TITLE)
            content = savedInstanceState.getString(CONTENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This runs before the dialog receives the fragment view as its content, and window
        // features must be requested before content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //false 点击外部无法取消
        isCancelable = true
        return inflater.inflate(R.layout.connector_dialog_notice2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CircleImageView>(R.id.ivClose).setOnClickListener {
            // The close icon and the container both dismiss with state loss allowed, so a tap
            // still works after the host state is saved.
            this.dismissAllowingStateLoss()
        }
        requireView().findViewById<LinearLayout>(R.id.llContainer).setOnClickListener {
            this.dismissAllowingStateLoss()
        }
        val tvContent = requireView().findViewById<TextView>(R.id.tvContent)
        tvContent.movementMethod = ScrollingMovementMethod.getInstance();
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(TITLE, title)
        outState.putString(CONTENT, content)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        val tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        // A null title or content leaves the text blank, for example after the inherited
        // two-argument show.
        tvTitle.text = title
        val tvContent = requireView().findViewById<TextView>(R.id.tvContent)
        tvContent.text = content
    }

    override fun onResume() {
        super.onResume()
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In either orientation the width is two thirds of the screen, with integer division
            // done first: 1080 / 6 = 180, and 180 * 4 = 720. The height is the full screen height.
            val width = (requireContext().getScreenWidth() / 6) * 4
            val height = requireContext().getScreenHeight()
            dialog?.window?.setLayout(width, height)
        } else {
            val width = (requireContext().getScreenWidth() / 6) * 4
            val height = requireContext().getScreenHeight()
            dialog?.window?.setLayout(width, height)
        }
    }

    /**
     * 显示
     */
    fun show(manager: FragmentManager, tag: String?, title: String, content: String) {
        // The fields are set before super.show, so onStart, which runs after the transaction
        // commits, finds them.
        this.title = title
        this.content = content
        super.show(manager, tag)
    }

    companion object {
        private const val TITLE = "title"
        private const val CONTENT = "content"
    }
}

/*
 * Shows a centered notice with a title, a scrollable body and a close icon as a plain Dialog. The
 * constructor inflates the layout, sizes the window and binds the text, so the dialog is ready
 * before show is called.
 */
package cn.welverex.lzm.connector.menu.dialog

import android.app.Dialog
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import cn.welverex.lzm.connector.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class NoticeDialog(context: Context, title: String?, content: String?) :
    Dialog(context, R.style.common_dialog_style) {

    init {
        // The layout must be set first, because the findViewById calls below only find views in
        // this content.
        setContentView(R.layout.connector_layout_notice_dialog)
        setLayout()

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvContent = findViewById<TextView>(R.id.tv_content)
        val iv_close = findViewById<ImageView>(R.id.iv_close)
        tvContent.movementMethod = ScrollingMovementMethod.getInstance()

        tvTitle.text = title
        tvContent.text = content
        iv_close.setOnClickListener { dismiss() }
    }

    private fun setLayout() {
        window?.apply {
            // 48dp on each side with MATCH_PARENT width insets the dialog from the screen edges;
            // the attributes are reassigned so the window applies the new size.
            decorView.setPadding(QMUIDisplayHelper.dpToPx(48), 0, QMUIDisplayHelper.dpToPx(48), 0)
            val lp = attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = lp
            setGravity(Gravity.CENTER)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }

}

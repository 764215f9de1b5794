/*
 * Attaches a click handler to a view that opens a QuickReplyDialog from the hosting
 * FragmentActivity, passing the key and the current text. The text the dialog returns goes to
 * select, which by default writes it into the optional EditText and moves the cursor to its end.
 * Clicks do nothing when the context is not a FragmentActivity.
 */
package cn.welverex.sbp.dialog

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity

/**
 * 给指定控件设置弹窗点击事件
 */
fun View.withQuickReplyDialog(
    key: String,
    etInput: EditText? = null,
    select: (text:String)->Unit= {
        etInput?.setText(it)
        etInput?.setSelection(it.length)
    },
    currentSelectText:()->String ={ etInput?.text?.toString()?:"" }
) {
    setOnClickListener {
        context?.let { context ->
            (context as? FragmentActivity)?.apply {
                QuickReplyDialog::class.java.simpleName.let { simpleName ->
                    (this.supportFragmentManager.findFragmentByTag(simpleName) as? QuickReplyDialog)?.let {
                        // A dialog still registered under the class-name tag is removed
                        // synchronously first, so the new instance never meets a duplicate tag.
                        supportFragmentManager.beginTransaction().apply {
                            remove(it)
                            commitNowAllowingStateLoss()
                        }
                    }
                    this.supportFragmentManager.let { fm ->
                        QuickReplyDialog().apply {
                            selectListener = {
                                select(it)
                            }
                        }.showDialog(fm, simpleName, key, currentSelectText())
                    }
                }
            }
        }
    }
}

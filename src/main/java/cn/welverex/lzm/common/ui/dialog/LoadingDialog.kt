/*
 * Wraps a platform Dialog showing a LoadingView animation above a message, built once in the
 * constructor from the loading_dialog_view layout. Callers use show() to display it and start the
 * animation, setText() to change the message, setCancel() to toggle back-button cancelling and
 * close() to stop the animation and dismiss. The same Dialog instance is reused across show/close
 * pairs.
 */
package cn.welverex.lzm.common.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import android.widget.TextView
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.widget.LoadingView

class LoadingDialog constructor(
    context: Context?,
    msg: String?
) {


    var mLoadingDialog: Dialog? = null
    var mLoadingView: LoadingView
    var view: View

    init {
        view = LayoutInflater.from(context).inflate(R.layout.loading_dialog_view, null)
        val layout = view.findViewById<View>(R.id.dialog_view) as LinearLayout?
        mLoadingView = view.findViewById<View>(R.id.lv_circularring) as LoadingView
        val tipTextView = view.findViewById<View>(R.id.loading_text) as TextView

        tipTextView.text = msg// 设置加载信息

        // The !! throws if a null context was passed.
        mLoadingDialog = Dialog(context!!, R.style.public_loading_dialog)// 创建自定义样式dialog

        // Only the dialog_view LinearLayout becomes the content, not the inflated root, so views
        // outside it are not shown.
        mLoadingDialog!!.setContentView(
            layout,
            LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        )// 设置布局
        // By default the back button cancels the dialog, but touches outside it do not.
        mLoadingDialog!!.setCancelable(true)
        mLoadingDialog!!.setCanceledOnTouchOutside(false)

    }


    fun setCancel(cancel: Boolean) {
        mLoadingDialog!!.setCancelable(cancel)
    }

    fun setText(msg: String?) {
        if (mLoadingDialog == null) return
        if (msg == null) return
        try {
            // Looked up again on each call from the same inflated tree; null messages are ignored
            // rather than clearing the text.
            val tipTextView = view.findViewById<View>(R.id.loading_text) as TextView
            tipTextView.text = msg
        } catch (ignored: Exception) {
        }

    }

    /**
     * 调用此方法开启动画并显示加载框
     */
    fun show() {
        mLoadingDialog?.let {
            // Any exception from showing or starting the animation is swallowed, so a failed show
            // leaves no visible error.
            try {
                it.show()
                mLoadingView.startAnim()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 调用此方法停止动画并关闭加载框
     */
    fun close() {
        if (mLoadingDialog != null) {
            mLoadingView.stopAnim()
            mLoadingDialog!!.dismiss()
        }
    }
}

package cn.welverex.lzm.common.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

/**
 * 底部弹窗: a DialogFragment whose window sits at the bottom of the screen, as wide as the screen,
 * on a transparent background so the layout draws its own shape.
 *
 * Subclasses give their layout through [getLayoutId]; one that builds its view itself overrides
 * onCreateView and may return -1 there. They open it with the inherited show(manager, tag).
 */
abstract class MyBottomDialog : DialogFragment() {

    /**
     * 布局 id, inflated by onCreateView.
     */
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must be requested before the dialog content is set, which happens after onCreateView
        // returns.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Without the decor view's default inset MATCH_PARENT really spans the screen width.
            it.decorView.setPadding(0, 0, 0, 0)
            val params = it.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            it.attributes = params
        }
    }
}

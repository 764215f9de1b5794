/*
 * Shows an app update prompt as a centred, dialog-like window, filled from an Update passed as a
 * serializable intent extra under UPDATE_KEY. Confirm resets a stored counter, starts a download
 * of the update's url and closes. Cancel returns RESULT_OK and closes. When isForce is 1, or no
 * Update arrives, neither the cancel button nor back closes the window.
 */
package cn.welverex.lzm.user.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.data.bean.Update
import cn.welverex.lzm.user.utils.DownloadUtil

import com.qmuiteam.qmui.util.QMUIDisplayHelper

import kotlinx.android.synthetic.main.activity_update_prompt.*

@Route(path = "/user/update")
class UpdatePromptActivity : BaseActivity() {

    private var mUpdate: Update? = null

    override fun setup() {
        setContentView(R.layout.activity_update_prompt)
        window?.apply {
            // 48dp of horizontal padding on each side, combined with a MATCH_PARENT width, leaves
            // a margin between the content and the screen edges.
            decorView.setPadding(QMUIDisplayHelper.dpToPx(48), 0, QMUIDisplayHelper.dpToPx(48), 0)
            val lp = attributes

            lp.width = WindowManager.LayoutParams.MATCH_PARENT

            lp.height = WindowManager.LayoutParams.WRAP_CONTENT

            attributes = lp
            setGravity(Gravity.CENTER)
        }

        setFinishOnTouchOutside(false)

        mUpdate = (intent?.getSerializableExtra(UPDATE_KEY) as? Update)

        // Without an Update, both buttons are disabled and the early return means no click
        // listeners are ever attached.
        if (null == mUpdate) {
            tvConfirm.isEnabled = false
            ivCancel.isEnabled = false //不让点击
            return
        }

        tvUpdateVersion.text = String.format("v %s", mUpdate!!.targetVersion)
        tvMsg.text = mUpdate!!.message
        tvMsg.movementMethod = ScrollingMovementMethod.getInstance()
        // 如果是强制更新
        if (mUpdate!!.isForce == 1) {
            ivCancel.visibility = View.GONE
        }
        tvConfirm.setOnClickListener {
            //立即更新
            SpAccessor.put("update_dialog_flag_num", 0)
            DownloadUtil.download(this, mUpdate!!.url)
            finish()
        }

        ivCancel.setOnClickListener {
            // Only cancel sets a result; confirm finishes without one, so the caller sees the
            // default result.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        // Back is ignored in the same two cases in which the cancel button is hidden or disabled.
        if (null == mUpdate || mUpdate!!.isForce == 1) {
            //强制更新或没有更新信息时不能退出
            return
        }

        super.onBackPressed()
    }

    companion object {

        const val UPDATE_KEY = "update"
    }
}

/*
 * Shows a name editor limited to 15 characters, with a clear icon and a confirm button. A text
 * watcher keeps both controls in step with whether the input is blank. Confirming hands the typed
 * name back to the caller as a RESULT_OK extra under CHANGE_NAME_KEY, then leaves the screen. For
 * the caller to receive that result, it has to open this screen with a request code, as lunch
 * does.
 */
package cn.welverex.sbp.ui.mine

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.initTitleBar
import cn.welverex.sbp.R
import kotlinx.android.synthetic.main.sbp_activity_change_name.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/sbp/ChangeNameAty")
class ChangeNameAty : BaseActivity() {
    override fun setup() {
        setContentView(R.layout.sbp_activity_change_name)

        initTitleBar(
                titleBar,
                R.string.modify_the_name,
                R.color.c1
        )


        ivClear.setOnClickListener {
            etInput.setText("")
        }

        etInput.filters = arrayOf(InputFilter.LengthFilter(15))
        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Blank means empty or whitespace-only, so input like "   " hides the clear icon
                // just as empty input does.
                ivClear.visibility = if (s.toString().isBlank()) View.GONE else View.VISIBLE
                // Confirm is disabled for the same blank input, so a whitespace-only name cannot
                // be submitted from here.
                tvSure.isEnabled = !s.toString().isBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        tvSure.setOnClickListener {
            val name = etInput.text.toString()
            // This repeats the watcher's blank check, so the result is never set with a blank name
            // even if the button is clicked while enabled.
            if (name.isBlank())
                return@setOnClickListener

            setResult(Activity.RESULT_OK, Intent().apply { putExtra(CHANGE_NAME_KEY, name) })
            // The result is set before leaving, so the caller's result callback receives the name
            // together with RESULT_OK.
            onBackPressed()
        }


    }

    companion object {
        const val CHANGE_NAME_KEY = "change_name_key"
        /**
         * The code is the request code the starting activity gets back alongside the name, letting
         * it tell this result apart from others.
         */
        fun lunch(activity: Activity, code: Int) {
            ARouterUtil.aRouter.build("/sbp/ChangeNameAty").navigation(activity, code)
        }
    }
}

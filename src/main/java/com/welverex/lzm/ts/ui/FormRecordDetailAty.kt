/*
 * Shows the details of one form record that arrives as a Serializable FormRecordEntity extra.
 * setup inflates the layout and shows a toast and stops early if the extra is missing or of
 * another type. Otherwise it builds the same style of title bar as the list screen, passes the
 * record's template name to QMUITopBarWrapper.resetCenterText and gives the recordContent string
 * to showForm. showForm places a FormRecordDetailFragment in the flContent container. The
 * companion's lunch writes the extra under the same ENTITY_KEY that setup reads.
 */
package com.welverex.lzm.ts.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.bean.FormRecordEntity
import com.welverex.lzm.ts.ui.fragment.FormFragment
import com.welverex.lzm.ts.ui.fragment.FormRecordDetailFragment
import kotlinx.android.synthetic.main.ts_activity_form_record_detail.*

@Route(path = "/ts/FormRecordDetailAty")
class FormRecordDetailAty : BaseActivity() {

    override fun setup() {
        setContentView(R.layout.ts_activity_form_record_detail)
        val data = intent?.getSerializableExtra(ENTITY_KEY)
        // The is-check also smart-casts data to FormRecordEntity for the rest of setup. On failure
        // the layout is already set, but no title bar or form is added.
        if (data == null || data !is FormRecordEntity) {
            toast("获取数据出错，请退出重试")
            return
        }
        // Title bar: bold centered title, back button on the left, hidden text button on the right
        val context: Context = this
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = ""
        // The title starts hidden and empty. The template name is only supplied later, through
        // resetCenterText on the wrapper.
        titleView.visibility = View.GONE
        titleView.maxWidth = getScreenWidth(context) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(context)
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(context, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightText = QMUIAlphaTextView(context)
        rightText.setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If a color lookup or the translucent call throws, the stack trace is printed and setup
        // still goes on to build the wrapper and show the form.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)
            .resetCenterText(data.templateName)
        showForm(data.recordContent)
    }

    // This is kept across calls so that a second showForm reuses the fragment created the first
    // time.
    private var formFragment: BaseFragment? = null

    private fun showForm(recordContent: String) {
        // A new transaction is only made when flContent does not already hold a FormFragment, so
        // repeated calls do not stack replacements.
        if (supportFragmentManager.findFragmentById(R.id.flContent) !is FormFragment) {
            val beginTransaction = supportFragmentManager.beginTransaction()
            if (formFragment == null) {
                // The recordContent argument is only used when the fragment is first created.
                // Later calls with different content reuse the cached fragment unchanged.
                formFragment =FormRecordDetailFragment.lunch(recordContent)
            }
            beginTransaction.replace(R.id.flContent, formFragment!!)
            // commitAllowingStateLoss lets the replace go through even after the activity state
            // has been saved. The cost is that the change can be lost if the activity is later
            // restored.
            beginTransaction.commitAllowingStateLoss()
        }
    }


    companion object {
        /**
         * This single constant is used both by lunch to write the extra and by setup to read it,
         * so the two always agree.
         */
        private const val ENTITY_KEY = "entity_key"

        fun lunch(context: Context, entity: FormRecordEntity) {
            ARouterUtil.getARouter().build("/ts/FormRecordDetailAty").apply {
                // The entity travels as a Serializable extra, which is why setup checks its type
                // before using it.
                withSerializable(ENTITY_KEY, entity)
            }.navigation(context)
        }
    }
}

/*
 * Lets a user pick collaborators for a ticket task and submit them. The launcher puts the initial
 * user list, as JSON, into the route extras together with the ticket and task ids. setup builds
 * the top bar, fills selectedList from that JSON and shows the chosen names. The chooser opens a
 * user picker for a result, and onActivityResult refills selectedList from the returned JSON.
 * Submitting sends selectedList through the view model and reacts to its loading, success and
 * failure states; selectedList is the one state these paths share, and the bottom button is
 * enabled only while it is non-empty.
 */
package cn.welverex.sbp.ui.home.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.home.order.replaceContact
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.home.SbpUserBooksActivity
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.ui.widget.SbpChoosePersonView
import cn.welverex.sbp.utils.result

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.sbp_activity_cooperator_confirm.*

/**
 * 编辑协作者 确认页面
 */
@Route(path = "/sbp/CooperatorConfirmAty")
class CooperatorConfirmAty : BaseActivity() {

    companion object {

        /**
         * Ties the picker's result back to this screen in onActivityResult; any other request code
         * is ignored there.
         */
        private const val USER_REQUEST_CODE = 1

        /**
         * Gson turns a null list into the JSON text "null". The three extra keys must match the
         * ones read by the lazy properties and resetSelected.
         */
        fun lunch(context: Context, ticketSn: String, taskId: String, list: List<TicketHandlerUserEntity>? = null) {
            ARouterUtil.getARouter().build("/sbp/CooperatorConfirmAty")
                .withString("handle_user_list_key", Gson().toJson(list))
                .withString("ticket_sn_key", ticketSn)
                .withString("task_id_key", taskId)
                .navigation(context)
        }
    }

    // Created on first access, which is the first submit.
    private val mSbpVm: SbpVm by lazy {
        Config.createSbpVm(this)
    }

    // Read lazily so the intent is available; a missing extra becomes an empty string, and the
    // same holds for taskId.
    private val ticketSn: String by lazy {
        intent?.getStringExtra("ticket_sn_key") ?: ""
    }

    private val taskId: String by lazy {
        intent?.getStringExtra("task_id_key") ?: ""
    }

    // Not cancelable, so the user cannot dismiss it while the request runs; it is closed on
    // success or failure.
    private val loadDialog: LoadingDialog by lazy {
        LoadingDialog(this, "提交数据中，请稍后").apply {
            setCancel(false)
        }
    }

    /**
     * 选中的用户
     */
    private val selectedList: MutableList<TicketHandlerUserEntity> = ArrayList()

    // setContentView must run first, because the synthetic view references below (titleBar,
    // viewChoose, btnBottom) resolve against this layout.
    override fun setup() {
        setContentView(R.layout.sbp_activity_cooperator_confirm)

        // title设置开始
        val context: Context = this
        titleBar.apply {
            val titleView = TextView(context)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            titleView.text = getString(R.string.add_a_collaborator)
            titleView.visibility = View.VISIBLE
            // Caps the title at half the screen width, one line, ellipsized at the end; on a 1080
            // px wide screen it stops at 540 px.
            titleView.maxWidth = getScreenWidth(context) / 2
            titleView.ellipsize = TextUtils.TruncateAt.END
            titleView.maxLines = 1
            titleView.setTextColor(ContextCompat.getColor(context, R.color.c11))
            setCenterView(titleView)

            val backButton = QMUIAlphaImageButton(context)
            val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
            backParams.addRule(RelativeLayout.CENTER_VERTICAL)
            backButton.layoutParams = backParams
            backButton.scaleType = ImageView.ScaleType.FIT_XY
            backButton.setImageResource(R.mipmap.navigation_back_white)
            backButton.setOnClickListener { finish() }
            val padding = dp2px(context, 10)
            backButton.setPadding(padding, padding, padding, padding)
            addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

            // 右侧文字按钮，无文字时隐藏
            val rightTextView = QMUIAlphaTextView(context)
            rightTextView.setTextColor(ContextCompat.getColor(context, R.color.c11))
            rightTextView.text = ""
            // Kept hidden because it has no text.
            rightTextView.visibility = View.GONE
            rightTextView.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            val rightParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
            rightTextView.gravity = Gravity.CENTER_VERTICAL
            rightTextView.setOnClickListener { }
            addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

            // If setting the colors throws, the error is only logged and setup continues, so dark
            // status bar mode is still applied below.
            try {
                setBackgroundColor(ContextCompat.getColor(context, R.color.c1))
                QMUIStatusBarHelper.translucent(this@CooperatorConfirmAty, ContextCompat.getColor(context, R.color.c1))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarDarkMode(this@CooperatorConfirmAty)

            // The reset left-button handler opens the order detail page with empty strings and the
            // false flag.
            QMUITopBarWrapper(backButton, titleView, rightTextView, titleBar).resetLeftImageOnClickListener {
                SbpOrderDetailAty.lunch(this@CooperatorConfirmAty, "", "", false)
            }
        }

        // Passes the current selection and ids to the picker, which answers through
        // onActivityResult with USER_REQUEST_CODE.
        viewChoose.setOnClickListener {
            SbpUserBooksActivity.lunch(this, selectedList, ticketSn, taskId, "cooperatorEdit", USER_REQUEST_CODE)
        }
        btnBottom.setClickListener {
            submit()
        }

        // Loads the launch list before showing names; mapNotNull skips users whose realname is
        // null, and an empty list leaves the button disabled.
        resetSelected()
        viewChoose.setValue(selectedList.mapNotNull { u -> u.realname })
        btnBottom.setBtnEnable(selectedList.isNotEmpty())
    }

    // Uses the same extra key that lunch writes.
    private fun resetSelected() {
        val json = intent?.getStringExtra("handle_user_list_key")
        selectedList.replaceContact(json)
    }

    private fun submit() {
        // The returned source is observed with this activity as lifecycle owner, so callbacks stop
        // when it is destroyed.
        mSbpVm.addCollaborators(ticketSn, taskId, selectedList).observe(this) {
            when (it.state) {
                ResourceState.Loading -> {
                    loadDialog.show()
                }
                ResourceState.Success -> {
                    loadDialog.close()
                    val aty = this
                    // Only a false result counts as an error and shows a toast; every other result
                    // takes the success branch.
                    when (it.data.result()) {
                        false -> {
                            aty.toast("数据出错，请稍后重试")
                        }
                        else -> {
                            aty?.apply {
                                // Shows a success tip; when it is dismissed, the order detail page
                                // is opened with the true flag unless this activity is already
                                // finishing.
                                TipManager.showQMUIDialog(
                                    this,
                                    "添加成功",
                                    QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
                                    true,
                                    800
                                ).setOnDismissListener {
                                    if (isFinishing) return@setOnDismissListener
                                    this@CooperatorConfirmAty?.apply {
                                        SbpOrderDetailAty.lunch(this, "", "", true)
                                    }
                                }
                            }
                        }
                    }
                }
                // Only closes the dialog; no message is shown and selectedList is kept, so the
                // user can submit again.
                ResourceState.Failure -> {
                    loadDialog.close()
                }
                else -> {}
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed picker result leaves the current selection untouched.
        if (Activity.RESULT_OK != resultCode) return
        if (USER_REQUEST_CODE == requestCode) {
            val json = data?.getStringExtra("handle_user_list_key")
            // Refills the list from the picker's JSON, read under the same key used at launch,
            // then refreshes the names and button state exactly as setup does.
            selectedList.replaceContact(json)
            viewChoose.setValue(selectedList.mapNotNull { u -> u.realname })
            btnBottom.setBtnEnable(selectedList.isNotEmpty())
        }
    }
}

/*
 * Lets the user assign a ticket task to handlers, write an opinion, pick an urgency level and then
 * submit the assignment. The companion lunch opens the screen. It puts the ticket serial, task id,
 * opinion text and the chosen handler list, as JSON, into the route extras. setup reads them back,
 * fills personList and the opinion box, builds the top bar and wires the two pickers and the
 * bottom button. Reply templates load asynchronously into valueList for the quick picker, while
 * degreeList feeds the urgency picker, whose choice sets urgencyLevel. submit passes personList,
 * the trimmed opinion and urgencyLevel to sbpVm.assign and reacts to each resource state.
 */
package cn.welverex.sbp.ui.home.order

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.replyTemplateListAwait
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.ui.widget.SbpChoosePersonView
import cn.welverex.sbp.utils.result

import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Navigation reaches this screen by this path, so it must match the string built in lunch.
 */
@Route(path = "/sbp/HandleOpinionAty")
class HandleOpinionAty : BaseActivity() {
    /**
     * Created on first use from this activity; both the template load in setup and submit go
     * through it.
     */
    private val sbpVm: SbpVm by lazy {
        Config.createSbpVm(this)
    }

    /**
     * Reply template texts for the quick picker; null until the coroutine started in setup
     * finishes, so until then pickInput has no templates to match or pick.
     */
    private var valueList: List<String>? = null

    /**
     * Built once on first use and reused across submits; it is shown on Loading and closed on both
     * Success and Failure.
     */
    private val loadDialog: LoadingDialog by lazy {
        LoadingDialog(this, "派单中，请稍后").apply {
            setCancel(false)
        }
    }

    /**
     * Missing extras fall back to an empty string, so ticketSn, taskId and opinion are never null.
     */
    private val ticketSn by lazy {
        intent?.getStringExtra(TICKET_SN_KEY) ?: ""
    }

    private val taskId by lazy {
        intent?.getStringExtra(TASK_ID_KEY) ?: ""
    }

    /**
     * Prefills the opinion box in setup, with the cursor placed at its end.
     */
    private val opinion by lazy {
        intent?.getStringExtra(OPINION_KEY) ?: ""
    }

    /**
     * Handlers chosen for the assignment; filled once from the JSON extra in setup and sent whole
     * to assign. An empty list leaves the bottom button disabled through showUser.
     */
    private val personList = ArrayList<TicketHandlerUserEntity>()
    /**
     * Urgency labels for pickInputDegree, filled by initDegreeView; index i corresponds to
     * urgencyLevel i + 1.
     */
    private val degreeList = ArrayList<String>()

    /**
     * Urgency sent with assign; starts at 1, the first label, and only the urgency picker's
     * selection callback changes it.
     */
    private var urgencyLevel = 1
    /**
     * Trimmed so surrounding whitespace is not sent, e.g. "  ok " becomes "ok".
     */
    private fun getInputText(): String {
        var input = findViewById<EditText>(R.id.etOpinion).text.toString()
        return input.trim()
    }

    /**
     * The layout must be set before any findViewById below, and the extras must be parsed into
     * personList before showUser runs so the button state reflects them.
     */
    override fun setup() {
        setContentView(R.layout.sbp_activity_handle_opinion)

        // 标题栏
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        // Limited to half the screen width and one line, so a long title is cut with an ellipsis
        // at the end.
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.sbp_send_a_single)
            visibility = View.VISIBLE
            maxWidth = getScreenWidth(this@HandleOpinionAty) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(this@HandleOpinionAty, R.color.c11))
        }
        titleBar.setCenterView(titleView)
        // A 40dp square with 10dp padding on every side leaves a 20dp image area; tapping it
        // closes the screen without submitting.
        val backButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(this@HandleOpinionAty, 40), dp2px(this@HandleOpinionAty, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener {
                finish()
            }
            val padding = dp2px(this@HandleOpinionAty, 10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        // Hidden and empty, with a click handler that does nothing, yet still added to the top bar
        // and passed to the wrapper below.
        val rightText = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@HandleOpinionAty, R.color.c11))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@HandleOpinionAty, 20), 0, QMUIDisplayHelper.dp2px(this@HandleOpinionAty, 15), 0)
        }
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener {

        }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Failures while colouring the bar or the status bar are printed and ignored, so the rest
        // of setup still runs.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)

        // Passes the current handlers and the untrimmed opinion text, with code 0.
        findViewById<SbpChoosePersonView>(R.id.viewChoose).setOnClickListener {
            OrderHandleAty.lunch(this, ticketSn, taskId, personList, findViewById<EditText>(R.id.etOpinion).text.toString(), code = 0)
        }
        findViewById<QMUIAlphaTextView>(R.id.tvQuick).setOnClickListener {
            pickInput()
        }
        findViewById<ConstraintLayout>(R.id.cons_root_degree_view).setOnClickListener {
            pickInputDegree()
        }
        findViewById<SbpBottomButton>(R.id.btnBottom).setClickListener {
            submit()
        }
        // setSelection uses opinion.length, which matches the text just set, so the cursor lands
        // at the end.
        findViewById<EditText>(R.id.etOpinion).setText(opinion)
        findViewById<EditText>(R.id.etOpinion).setSelection(opinion.length)

        // A null extra makes Gson return null, and a malformed one throws (printed and caught);
        // either way list stays null. An empty list adds nothing, so personList then stays empty
        // and the button disabled.
        val selectListJson = intent?.getStringExtra(SELECT_USER_JSON_KEY)
        var gson = Gson()

        val type = object : TypeToken<List<TicketHandlerUserEntity>>() {}.type
        var list: List<TicketHandlerUserEntity>? = null
        try {
            list = gson.fromJson(selectListJson, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (!list.isNullOrEmpty()) {
            personList.addAll(list)
        }

        // Main.immediate runs this on the main thread, so valueList is written on the same thread
        // that reads it in pickInput. The first element of the returned pair is ignored.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val (_, list) = sbpVm.replyTemplateListAwait(this@HandleOpinionAty, "assign")
            valueList = list as MutableList<String>?
        }
        showUser()

        initDegreeView()
    }

    /**
     * Handlers with a null realname are skipped, e.g. three handlers with one null name show two
     * names. The button state still follows personList, not the name count.
     */
    private fun showUser() {
        val nameList = ArrayList<String>()
        personList.forEach { person -> person.realname?.let { nameList.add(it) } }

        findViewById<SbpChoosePersonView>(R.id.viewChoose).setValue(nameList)
        // 设置按钮可不可以点击
        findViewById<SbpBottomButton>(R.id.btnBottom).setBtnEnable(personList.isNotEmpty())
    }

    /**
     * The picker and urgencyLevel rely only on the label strings in degreeList, so their order
     * must stay 1, 2, 3.
     */
    private fun initDegreeView() {
        degreeList.add("一般")
        degreeList.add("紧急")
        degreeList.add("特急")
    }

    /**
     * The LiveData from assign is observed with this activity as owner, so updates stop once it is
     * destroyed. Each tap starts a new assign call with its own observer.
     */
    private fun submit() {
        sbpVm.assign(ticketSn, taskId, personList, getInputText(), urgencyLevel).observe(this@HandleOpinionAty, Observer {
            resource ->
            when (resource.state) {
                ResourceState.Loading -> {
                    loadDialog.show()
                }
                ResourceState.Success -> {
                    loadDialog.close()

                    // result() may give null; both null and false count as failure and show the
                    // retry toast.
                    val res = resource.data?.result()
                    if (res == null || !res) {
                        this@HandleOpinionAty.toast("数据出错，请稍后重试")
                    } else {
                        // The tip is passed 800 as its duration argument. Only after it is
                        // dismissed, and only if the activity is not finishing, does the order
                        // detail screen open for this ticket.
                        val qmuiTipDialog = TipManager.showQMUIDialog(this@HandleOpinionAty, "派单成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800)
                        qmuiTipDialog.setOnDismissListener {
                            if (this@HandleOpinionAty.isFinishing) {
                                return@setOnDismissListener
                            }

                            SbpOrderDetailAty.lunch(this, ticketSn, "", true)
                        }
                    }
                }
                ResourceState.Failure -> {

                    loadDialog.close()

                    // Code 72014 is the only failure that leads anywhere: it opens the order
                    // detail screen for this ticket. Any other failure just closes the dialog
                    // without a message.
                    if (resource.code == 72014) {
                        SbpOrderDetailAty.lunch(this@HandleOpinionAty, ticketSn, "", true)
                    }
                }
                else -> {
                }
            }
        })
    }

    /**
     * The keyboard is closed first. The preselected template is the one equal to the current
     * opinion text; with duplicates the last match wins, and with no match index 0 is used.
     */
    private fun pickInput() {
        ViewUtil.closeKeyboard(window.peekDecorView())

        var pvOptions: OptionsPickerView<String>? = null
        var selectIndex = 0
        valueList?.forEachIndexed { index, s ->
            if (findViewById<EditText>(R.id.etOpinion).text.toString() == s) {
                selectIndex = index
            }
        }

        val context: Context = this
        pvOptions = OptionsPickerBuilder(context,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    valueList?.apply {
                        // options1 is checked against size before indexing; the chosen template
                        // replaces the whole opinion text.
                        if (options1 < size) {
                            val tx = this[options1]
                            findViewById<EditText>(R.id.etOpinion).apply {
                                setText(tx)
                            }
                        }
                    }
                })
                .setSelectOptions(selectIndex)
                .setDividerColor(ContextCompat.getColor(context, R.color.color_aaaaaa))
                .setTextColorCenter(ContextCompat.getColor(context, R.color.c12))
                .setContentTextSize(18)
                .setLayoutRes(R.layout.ts_dialog_single_select) { v ->
                    val tvCancel = v.findViewById<TextView>(R.id.tvCancel)
                    // The custom layout's OK button calls returnData, which fires the select
                    // listener above, before dismissing; Cancel dismisses without changing
                    // anything.
                    val tvFinish = v.findViewById<TextView>(R.id.tvOk)
                    tvCancel.setOnClickListener {
                        pvOptions?.dismiss()
                    }
                    tvFinish.setOnClickListener {
                        pvOptions?.returnData()
                        pvOptions?.dismiss()
                    }
                }.setDecorView(window.decorView.findViewById(Window.ID_ANDROID_CONTENT)).build()

        // The options are set after build, using valueList as it stands when the picker opens.
        pvOptions?.setPicker(valueList)
        pvOptions?.show()
    }

    /**
     * Follows the same flow as pickInput, but over degreeList, and matches against the shown
     * degree label so the picker opens on the current level.
     */
    private fun pickInputDegree() {
        ViewUtil.closeKeyboard(window.peekDecorView())

        var pvOptions: OptionsPickerView<String>? = null
        var selectIndex = 0
        degreeList.forEachIndexed { index, text ->
            if (findViewById<TextView>(R.id.tvDegreeName).text.toString() == text) {
                selectIndex = index
            }
        }

        val context: Context = this
        pvOptions = OptionsPickerBuilder(context,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    degreeList?.apply {
                        if (options1 < size) {
                            val tx = this[options1]
                            findViewById<TextView>(R.id.tvDegreeName).apply {
                                setText(tx)

                                // Maps the chosen label back to urgencyLevel, e.g. picking index 2
                                // shows the third label and sets 3. A label outside the three
                                // would leave urgencyLevel unchanged.
                                when (tx) {
                                    "一般" -> {
                                        urgencyLevel = 1
                                    }
                                    "紧急" -> {
                                        urgencyLevel = 2
                                    }
                                    "特急" -> {
                                        urgencyLevel = 3
                                    }
                                }
                            }
                        }
                    }
                })
                .setSelectOptions(selectIndex)
                .setDividerColor(ContextCompat.getColor(context, R.color.color_aaaaaa))
                .setTextColorCenter(ContextCompat.getColor(context, R.color.c12))
                .setContentTextSize(18)
                .setLayoutRes(R.layout.ts_dialog_single_select) { v ->
                    val tvCancel = v.findViewById<TextView>(R.id.tvCancel)
                    val tvFinish = v.findViewById<TextView>(R.id.tvOk)
                    tvCancel.setOnClickListener {
                        pvOptions?.dismiss()
                    }
                    tvFinish.setOnClickListener {
                        pvOptions?.returnData()
                        pvOptions?.dismiss()
                    }
                }.setDecorView(window.decorView.findViewById(Window.ID_ANDROID_CONTENT)).build()

        pvOptions?.setPicker(degreeList)
        pvOptions?.show()
    }

    companion object {
        /**
         * These keys link lunch to the lazy extras read in the activity, so both sides must use
         * the same strings.
         */
        private const val TICKET_SN_KEY = "ticketSn_key"
        private const val TASK_ID_KEY = "task_id_key"
        private const val SELECT_USER_JSON_KEY = "select_user_json_key"
        private const val OPINION_KEY = "opinion_key"
        /**
         * The handler list travels as a JSON string extra; setup parses it back with a TypeToken
         * for List<TicketHandlerUserEntity>. opinion defaults to an empty string.
         */
        fun lunch(context: Context, ticketSn: String, taskId: String, list: List<TicketHandlerUserEntity>, opinion: String = "") {
            val postcard = ARouterUtil.getARouter().build("/sbp/HandleOpinionAty")
                    .withString(TICKET_SN_KEY, ticketSn)
                    .withString(TASK_ID_KEY, taskId)
                    .withString(OPINION_KEY, opinion)
            val listStr = Gson().toJson(list)
            postcard.withString(SELECT_USER_JSON_KEY, listStr)
            postcard.navigation(context)

        }
    }
}

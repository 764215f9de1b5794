/*
 * Shows a visitor invitation form (name, phone, reason, arrival date, floor), fills its pickers
 * from data loaded through UserVm, and posts the filled form back through UserVm. setup builds one
 * of two top-bar variants chosen by userVm.useOldGuestInvitation(), wires every input, and only
 * then starts the load. mEntity holds the loaded data, which the reason picker, the floor picker
 * and onSubmitData all read. selectedPosition ties the floor picker to the floor fields that get
 * submitted. Each input change runs onSubmitEnable to gate the button, and after a successful
 * submit mFinish turns that same button into one that closes the screen.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.user.R
import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.user.data.bean.VisitorInviteEntity
import cn.welverex.lzm.user.data.bean.VisitorInviteFloorInfo
import cn.welverex.lzm.user.dialog.SimpleDialog
import cn.welverex.lzm.user.ui.vm.UserVm
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeUnit
import android.app.DatePickerDialog
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Registered with ARouter under this path, so other screens open it by this string, the same way
 * this screen opens the record screen further down.
 */
@Route(path = "/user/VisitorInviteActivity")
class VisitorInviteActivity : BaseActivity() {
    private lateinit var userVm: UserVm
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Stays false until onInviteSuccess runs; the tvBtn click handler reads it to choose between
     * submitting the form and finishing the activity.
     */
    private var mFinish = false
    /**
     * Null until a Success load delivers non-null data; while it is null, the reason and floor
     * pickers only show a toast.
     */
    internal var mEntity: VisitorInviteEntity? = null  //保存获取到的数据
    /**
     * -1 means no floor is chosen. A load with is_blank equal to 1 sets it to 0 even when floors
     * is empty, which is why onSubmitData bounds-checks it before indexing.
     */
    internal var selectedPosition = -1  //选中的楼层

    /**
     * Order matters here: the layout must be set before any findViewById, userVm must exist before
     * the top-bar branch that queries it, and the data load is started last, after every listener
     * is attached.
     */
    override fun setup() {
        setContentView(R.layout.user_activity_visitor_invite)
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)

        // Both branches build the same title and back button; they differ only in the right-hand
        // text view, which is hidden and inert here but shows the record title and navigates in
        // the else branch.
        if (userVm.useOldGuestInvitation()) {
            findViewById<QMUITopBarLayout>(R.id.titleBar).apply {
                val titleText = R.string.visitor_invite //标题
                val barColor = R.color.c9  /*顶部栏的背景颜色*/

                val icon = CommonR.mipmap.navigation_back_black  //顶部栏 返回按键ICON
                val leftbackTextColorResId = CommonR.color.c1  //两端文字颜色

                val context = this@VisitorInviteActivity

                apply {
                    //titleText 不为 0 情况下，显示标题文字
                    val title = TextView(context).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD) //加粗
                        if (titleText != 0) {
                            text = getString(titleText)
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }

                        //设置最大宽度
                        val width = getScreenWidth(context)
                        // Caps the title at half the screen width, so on a 1080px-wide screen it
                        // gets at most 540px and longer text is cut with an ellipsis on one line.
                        maxWidth = width / 2
                        ellipsize = TextUtils.TruncateAt.END
                        maxLines = 1
                    }
                    this.setCenterView(title)

                    //返回图标
                    val backIcon = QMUIAlphaImageButton(context).apply {
                        // A 40dp square with 10dp padding on every side leaves a 20dp area, and
                        // FIT_XY stretches the icon to fill it.
                        layoutParams =
                            RelativeLayout.LayoutParams(context.dp2px(40), context.dp2px(40))
                                .apply {
                                    addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
                                }
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageResource(icon)
                        setOnClickListener { finish() }
                        val padding = context.dp2px(10)
                        setPadding(padding, padding, padding, padding)
                    }
                    this.addLeftView(backIcon, CommonR.id.left_back_icon)

                    //右侧文字
                    val rightLayoutParams =
                        RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
                    val rightTextView = QMUIAlphaTextView(context).apply {
                        setTextColor(ContextCompat.getColor(context, leftbackTextColorResId))
                        text = ""
                        // The view is still added under top_bar_right_text and passed to
                        // QMUITopBarWrapper while hidden, so both branches hand the wrapper the
                        // same three views.
                        visibility = View.GONE
                        setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
                        gravity = Gravity.CENTER_VERTICAL
                        setOnClickListener {
                        }
                    }
                    this.addRightView(
                        rightTextView,
                        CommonR.id.top_bar_right_text,
                        rightLayoutParams
                    )

                    // If the colour lookup or the translucent call throws, the stack trace is
                    // printed and the bar keeps its default background; light status-bar mode is
                    // still applied afterwards.
                    try {
                        setBackgroundColor(ContextCompat.getColor(this@VisitorInviteActivity, barColor))
                        QMUIStatusBarHelper.translucent(
                            this@VisitorInviteActivity,
                            ContextCompat.getColor(this@VisitorInviteActivity, barColor)
                        )        /*沉浸式状态栏*/
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    QMUIStatusBarHelper.setStatusBarLightMode(this@VisitorInviteActivity)/*修改状态栏文字颜色*/

                    QMUITopBarWrapper(backIcon, title, rightTextView, this)
                }
            }
        } else {
            // Same construction as the branch above, except that the right text is visible and
            // opens the invitation record screen.
            findViewById<QMUITopBarLayout>(R.id.titleBar).apply {
                val titleText = R.string.visitor_invite //标题
                val barColor = R.color.c9  /*顶部栏的背景颜色*/

                val icon = CommonR.mipmap.navigation_back_black  //顶部栏 返回按键ICON
                val leftbackTextColorResId = CommonR.color.c1  //两端文字颜色
                val rightTitle = R.string.user_visitor_invite_record_title //右侧标题文字
                val context = this@VisitorInviteActivity

                apply {
                    //titleText 不为 0 情况下，显示标题文字
                    val title = TextView(context).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD) //加粗
                        if (titleText != 0) {
                            text = getString(titleText)
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }

                        //设置最大宽度
                        val width = getScreenWidth(context)
                        maxWidth = width / 2
                        ellipsize = TextUtils.TruncateAt.END
                        maxLines = 1
                    }
                    this.setCenterView(title)

                    //返回图标
                    val backIcon = QMUIAlphaImageButton(context).apply {
                        layoutParams =
                            RelativeLayout.LayoutParams(context.dp2px(40), context.dp2px(40))
                                .apply {
                                    addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
                                }
                        scaleType = ImageView.ScaleType.FIT_XY
                        setImageResource(icon)
                        setOnClickListener { finish() }
                        val padding = context.dp2px(10)
                        setPadding(padding, padding, padding, padding)
                    }
                    this.addLeftView(backIcon, CommonR.id.left_back_icon)

                    //右侧文字
                    val rightLayoutParams =
                        RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
                    val rightTextView = QMUIAlphaTextView(context).apply {
                        setTextColor(ContextCompat.getColor(context, leftbackTextColorResId))
                        text = getString(rightTitle)
                        visibility = View.VISIBLE
                        setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
                        gravity = Gravity.CENTER_VERTICAL
                        setOnClickListener {
                            // Opens the record screen by its route path rather than by class
                            // reference.
                            ARouterUtil.navigation(
                                this@VisitorInviteActivity,
                                "/user/VisitorInviteRecordActivity"
                            )
                        }
                    }
                    this.addRightView(
                        rightTextView,
                        CommonR.id.top_bar_right_text,
                        rightLayoutParams
                    )

                    try {
                        setBackgroundColor(ContextCompat.getColor(this@VisitorInviteActivity, barColor))
                        QMUIStatusBarHelper.translucent(
                            this@VisitorInviteActivity,
                            ContextCompat.getColor(this@VisitorInviteActivity, barColor)
                        )        /*沉浸式状态栏*/
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    QMUIStatusBarHelper.setStatusBarLightMode(this@VisitorInviteActivity)/*修改状态栏文字颜色*/

                    QMUITopBarWrapper(backIcon, title, rightTextView, this)
                }
            }
        }
        // Shown only while a submit request is pending; loadVisitorInviteSubmit opens and closes
        // it.
        loadingDialog = LoadingDialog(this, "正在提交中")
        val ivMark = findViewById<ImageView>(R.id.ivMark)
        ivMark.setSvgImage(R.drawable.connector_svg_signed)
        // One button does two jobs: before success it submits the form, and after onInviteSuccess
        // has set mFinish it closes the screen.
        findViewById<TextView>(R.id.tvBtn).setOnClickListener {
            if (!mFinish) {
                onSubmitData()
            } else {
                finish()
            }
        }
        // onTextChanged runs on every edit, so the button state is re-evaluated after each
        // keystroke in the name field.
        findViewById<EditText>(R.id.etName).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onSubmitEnable()
            }

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

        })
        // Same per-keystroke re-check for the phone field.
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onSubmitEnable()
            }

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

        })
        // Copies causes into an ArrayList for the picker; when mEntity is null or has no causes,
        // only a toast appears.
        findViewById<TextView>(R.id.tvThingInput).setOnClickListener {
            if (mEntity?.causes != null && mEntity?.causes!!.size > 0) {
                val arrayList = ArrayList<String>().apply {
                    addAll(mEntity?.causes!!)
                }
                // Both pickers use the same tag, SimpleDialog's simple name. Any dialog already
                // under that tag is removed synchronously with commitNow before a new one is
                // shown, so two never coexist, and the state-loss variant lets the removal run
                // even after state has been saved.
                val tag = SimpleDialog::class.java.simpleName
                (supportFragmentManager.findFragmentByTag(tag) as? SimpleDialog)?.let { oldDialog ->
                    supportFragmentManager.beginTransaction().apply {
                        remove(oldDialog)
                        commitNowAllowingStateLoss()
                    }
                }
                SimpleDialog().apply {
                    // Writes the listener's first argument into the reason field and re-checks the
                    // button; the second argument is not used here.
                    listener = { t, v ->
                        findViewById<TextView>(R.id.tvThingInput).text = t
                        onSubmitEnable()
                    }
                    show(supportFragmentManager, tag, arrayList)
                }
            } else {
                toast("无可选事由")
            }
        }
        findViewById<TextView>(R.id.tvTimeInput).setOnClickListener {
            // The picker opens on today's date.
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // The callback's month is zero-based, so it adds 1 and zero-pads month and day to two
            // digits; for example myMonth 2 and myDay 5 produce "-03-05" after the year.
            val dpd = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { view, myYear, myMonth, myDay ->
                    findViewById<TextView>(R.id.tvTimeInput).text =
                        "${myYear}-${if (myMonth + 1 > 9) "${myMonth + 1}" else "0${myMonth + 1}"}-${if (myDay > 9) "${myDay}" else "0${myDay}"}"
                    onSubmitEnable()
                }, year, month, day
            )
            // Limits the choice to today through six days ahead, which is seven selectable days
            // counted from the current moment.
            dpd.datePicker.minDate = System.currentTimeMillis()
            dpd.datePicker.maxDate = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(6)
            dpd.show()
        }
        // Picker labels come from each floor's fullName(), in the order of mEntity.floors; a null
        // or empty list only shows a toast.
        findViewById<TextView>(R.id.tvFloorInput).setOnClickListener {
            val stringList = mEntity?.floors?.map { it.fullName() } ?: emptyList()
            if (stringList.isEmpty()) {
                toast("无可选楼层")
                return@setOnClickListener
            }
            val tag = SimpleDialog::class.java.simpleName
            (supportFragmentManager.findFragmentByTag(tag) as? SimpleDialog)?.let { oldDialog ->
                supportFragmentManager.beginTransaction().apply {
                    remove(oldDialog)
                    commitNowAllowingStateLoss()
                }
            }
            SimpleDialog().apply {
                // Stores the chosen index in selectedPosition, which onSubmitData uses to index
                // mEntity.floors directly, so it relies on the label list keeping the order of
                // floors.
                listener = { t, v ->
                    findViewById<TextView>(R.id.tvFloorInput).text = t
                    selectedPosition = v
                    onSubmitEnable()
                }
                show(supportFragmentManager, tag, stringList)
            }
        }
        // Started after all listeners exist, so a quick Success can already prefill the floor
        // field and switch the layout.
        loadVisitorInviteData()
    }

    /**
     * Only Success and Failure are handled; every other state the LiveData emits is ignored.
     */
    private fun loadVisitorInviteData() {
        userVm.loadVisitorInviteData().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    onVisitorInviteData(true, it.data, "")
                }
                ResourceState.Failure -> {
                    onVisitorInviteData(false, null, it.message)
                }
                else -> {

                }
            }
        })
    }

    /**
     * Acts only on success with a non-null entity; otherwise the form is left as it is. Any
     * is_blank value other than 1 hides the form. With 1, the first floor is preselected and its
     * name is shown; if floors is null or empty, an empty VisitorInviteFloorInfo supplies the text
     * instead.
     */
    private fun onVisitorInviteData(flag: Boolean, entity: VisitorInviteEntity?, message: String?) {
        if (flag && entity != null) {
            mEntity = entity
            if (mEntity!!.is_blank != 1) {
                onNotPermission()
            } else {
                selectedPosition = 0
                val defaultFloor =
                    if (mEntity?.floors.isNullOrEmpty()) VisitorInviteFloorInfo() else mEntity?.floors?.get(
                        0
                    ) ?: VisitorInviteFloorInfo()
                findViewById<TextView>(R.id.tvFloorInput).text = defaultFloor.fullName()
            }
        }
    }

    /**
     * Hides the form, the success block and the button, and shows llNotOpen, so this screen offers
     * no way left to submit.
     */
    private fun onNotPermission() {
        findViewById<ConstraintLayout>(R.id.containerInputContent).apply {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.llInviteLl).apply {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.llNotOpen).apply {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvBtn).apply {
            visibility = View.GONE
        }

    }

    /**
     * Sends each field's text exactly as displayed, without trimming, along with the floor details
     * picked by selectedPosition.
     */
    private fun onSubmitData() {
        val map = HashMap<String, Any>().apply {
            put("name", findViewById<EditText>(R.id.etName).text.toString())
            put("phone", findViewById<EditText>(R.id.etPhone).text.toString())
            put("reason", findViewById<TextView>(R.id.tvThingInput).text.toString())
            put("arriveTime", findViewById<TextView>(R.id.tvTimeInput).text.toString())
            // floor fields are only sent when a valid floor is selected
            if (selectedPosition >= 0 && (mEntity?.floors?.size ?: 0) > selectedPosition) {
                // Null fields on the chosen floor are sent as "" for buildingName and as 0 for
                // floorId and actualFloorNo; for example, with 3 floors and selectedPosition 2,
                // the third floor's values are used.
                put(
                    "buildingName",
                    mEntity?.floors?.get(selectedPosition)?.buildingName ?: ""
                )
                put(
                    "floorId", mEntity?.floors?.get(selectedPosition)?.floorId ?: 0
                )
                put(
                    "actualFloorNo",
                    mEntity?.floors?.get(selectedPosition)?.actualFloorNo ?: 0
                )
            }
        }
        loadVisitorInviteSubmit(map)
    }

    /**
     * The loading dialog is closed on Success or Failure only, so for any other state it stays on
     * screen until one of those two arrives.
     */
    private fun loadVisitorInviteSubmit(map: Map<String, Any>) {
        loadingDialog.show()
        userVm.loadVisitorInviteSubmit(map).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    loadingDialog.close()
                    // The outcome is read from the "flag" entry of the response data; a missing
                    // map or a missing or null entry counts as false.
                    onVisitorInviteSubmit(
                        it.data?.get("flag") as Boolean? ?: false,
                        ""
                    )
                }
                ResourceState.Failure -> {
                    loadingDialog.close()
                    onVisitorInviteSubmit(false, it.message)
                }
                else -> {

                }
            }
        })
    }

    /**
     * Only a true flag changes anything; a false flag, including a Failure, leaves the form as it
     * is for another attempt.
     */
    private fun onVisitorInviteSubmit(flag: Boolean, message: String?) {
        if (flag) {
            onInviteSuccess()
        }
    }

    /**
     * Sets mFinish first so the next tvBtn click finishes the activity, then swaps the form for
     * the success block.
     */
    private fun onInviteSuccess() {
        mFinish = true

        findViewById<ConstraintLayout>(R.id.containerInputContent).apply {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.llInviteLl).apply {
            visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.llNotOpen).apply {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvBtn).apply {
            text = "完成"
        }
        findViewById<TextView>(R.id.tvBtn).apply {
            // Forces the button on, so the finish press works whatever onSubmitEnable last
            // decided.
            isEnabled = true
        }
    }

    /**
     * The button is enabled only when the name has at least 2 characters, the phone has at least
     * 11, and the reason, date and floor fields are all non-empty. For example, a 10-character
     * phone keeps it disabled. Length counts characters, not digits, and the floor field is
     * usually already filled by the load.
     */
    fun onSubmitEnable() {
        findViewById<TextView>(R.id.tvBtn).also {
            it.isEnabled =
                !TextUtils.isEmpty(findViewById<EditText>(R.id.etName).text.toString())
                        && findViewById<EditText>(R.id.etName).text.length >= 2
                        && !TextUtils.isEmpty(findViewById<EditText>(R.id.etPhone).text.toString())
                        && findViewById<EditText>(R.id.etPhone).text.length >= 11
                        && !TextUtils.isEmpty(findViewById<TextView>(R.id.tvThingInput).text.toString())
                        && !TextUtils.isEmpty(findViewById<TextView>(R.id.tvTimeInput).text.toString())
                        && !TextUtils.isEmpty(findViewById<TextView>(R.id.tvFloorInput).text.toString())
        }
    }
}

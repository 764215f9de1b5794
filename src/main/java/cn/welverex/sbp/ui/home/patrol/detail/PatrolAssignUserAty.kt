/*
 * Lets the user pick people from a list loaded for a given type and task, and returns the checked
 * people to the caller as JSON. The companion's lunch routes here with the task id, a JSON list of
 * people chosen before, and the type. After loading, loadData marks matching rows in dataList as
 * checked. The check flag on each dataList row is the only selection state: the adapter, the
 * search filter, the selected-person dialog and resetNum all read or change those same objects.
 * The bottom button gathers the checked rows, sets RESULT_OK and finishes.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import com.alibaba.android.arouter.facade.annotation.Route

import android.app.Activity
import android.content.Intent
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.home.order.addContact
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.gson
import cn.welverex.sbp.service.vm.inspectorListAwait
import cn.welverex.sbp.service.vm.patrolListAwait
import cn.welverex.sbp.service.vm.patrolTemListAwait
import cn.welverex.sbp.ui.home.order.OrderHandleAdapter
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.ui.widget.SbpSearchInputView
import cn.welverex.sbp.ui.widget.SelectedPersonDialog
import cn.welverex.sbp.utils.initSbpLayout

import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/sbp/PatrolAssignUserAty")
class PatrolAssignUserAty : MultipleStatusBaseAty() {

    /**
     * Held so that a repeated loadData call or onDestroy can cancel the running request, because
     * GlobalScope does not cancel it on its own.
     */
    private var loadJob: Job? = null

    private val sbpVm by lazy {
        Config.createSbpVm(this)
    }

    /**
     * Becomes an empty string when the extra is missing; only the inspector and default patrol
     * loads use it.
     */
    private val taskId by lazy {
        intent?.getStringExtra("task_id_key") ?: ""
    }
    /**
     * Selects both the title in topTitle and the list that load fetches, and is passed to the
     * adapter; it falls back to the patrol type.
     */
    private val type by lazy {
        intent?.getStringExtra("sbp_order_type_key") ?: "sbp_patrol"
    }
    internal val adapter: OrderHandleAdapter by lazy { OrderHandleAdapter(this, type) }

    /**
     * People chosen on an earlier visit, filled by addContact from the handle_user_list_key extra;
     * it is used only to pre-check rows after a load.
     */
    private val historyList: MutableList<TicketHandlerUserEntity>  by lazy {
        val list = arrayListOf<TicketHandlerUserEntity>()
        list.addContact(intent?.getStringExtra("handle_user_list_key"))
        list
    }

    /**
     * Every loaded person. Search shows filtered lists of the same objects, so check flags set
     * while filtered stay on these rows.
     */
    private val dataList: MutableList<TicketHandlerUserEntity>  = arrayListOf()

    override fun getLayoutRes(): Int {
        return R.layout.sbp_activity_cooperator_handle
    }

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }

    /**
     * While content is shown, the selected-person dialog gets the back press first; if its
     * onBackPress returns true, the press is consumed and the activity stays open.
     */
    override fun onBackPressed() {
        if (rootView.contentViewShowed&&findViewById<SelectedPersonDialog>(R.id.dialogSelected).onBackPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
    }
    /**
     * Cancels any earlier load, then runs load on the main thread. Only a successful result (first
     * true) with a non-null list replaces dataList. An empty list shows the empty state and leaves
     * dataList as it was.
     */
    override fun loadData() {
        loadJob?.cancel()
        loadJob=GlobalScope.launch(Dispatchers.Main.immediate) {
            load().run {
                if (first&&second!=null){
                    if (second!!.isEmpty()){
                        rootView.showEmpty()
                        return@launch
                    }
                    // The adapter reads count, so each row's taskNum is copied into it before
                    // display.
                    second!!.forEach {
                        it.count=it.taskNum
                    }
                    dataList.clear()
                    dataList.addAll(second!!)
                    // Matches history by userId and checks only the first row with that id. For
                    // example, history A and C against loaded A and B checks only A, so C is
                    // dropped and is not returned later.
                    historyList.forEach {
                        dataList.firstOrNull { temp ->  temp.userId==it.userId }?.run {
                            this.check=true
                        }
                    }
                    rootView.showContent()
                    // Pre-checked rows update the counter and button here; later changes come
                    // through the adapter's check callback and the dialog listeners.
                    adapter.refreshData(dataList)
                    resetNum()
                } else{
                    rootView.showContent()
                }
            }
        }
    }

    override fun initView() {
        val context =this
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val tvTitle = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP,18f)
            typeface=Typeface.defaultFromStyle(Typeface.BOLD)
            text=getString(R.string.choose_patrol_person)
            visibility=View.VISIBLE
            // The title is capped at half the screen width and ellipsized on one line.
            maxWidth=getScreenWidth(context)/2
            ellipsize=TextUtils.TruncateAt.END
            maxLines=1
            setTextColor(ContextCompat.getColor(context, R.color.c11))
        }
        titleBar.setCenterView(tvTitle)


        val leftImageButton = QMUIAlphaImageButton(context)
        val lp =
                RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        leftImageButton.layoutParams = lp
        leftImageButton.scaleType = ImageView.ScaleType.FIT_XY
        leftImageButton.setImageResource(R.mipmap.navigation_back_white)
        // Goes through onBackPressed, so an open selected-person dialog is closed before the
        // activity.
        leftImageButton.setOnClickListener { v -> onBackPressed() }
        val padding = dp2px(context, 10)
        leftImageButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(leftImageButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // The right text is hidden and has an empty click handler; it exists only to be passed to
        // QMUITopBarWrapper.
        val tvRight = QMUIAlphaTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.c11))
            text = ""
            visibility=View.GONE
            QMUIDisplayHelper.dp2px(context, 20).let {
                setPadding(it, 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            }
            gravity=Gravity.CENTER_VERTICAL
            setOnClickListener {
            }
        }
        val rightLp= RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT)
        rightLp.addRule(RelativeLayout.CENTER_VERTICAL)
        titleBar.addRightView(tvRight, cn.welverex.lzm.common.R.id.top_bar_right_text, rightLp)

        // Exceptions from colouring the bar or the status bar are printed and ignored, so view
        // setup continues.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(
                    this, ContextCompat.getColor(this, R.color.c1)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        titleBar.addStatusBarTopPadding()
        //设置状态栏
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        // Replaces the choose_patrol_person text set above with the type-specific title from
        // topTitle.
        QMUITopBarWrapper(leftImageButton,tvTitle,tvRight,titleBar).resetCenterText(topTitle)

        // The counter starts at zero and the button stays disabled until resetNum finds a checked
        // row.
        findViewById<QMUIAlphaTextView>(R.id.tvNum).setText("已选(0人)")
        val drawable= R.drawable.svg_lzm_wg_xq_renshu.toDrawable(context,R.color.c1)
        findViewById<QMUIAlphaTextView>(R.id.tvNum).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        findViewById<SbpBottomButton>(R.id.btnBottom).setBtnEnable(false)
        findViewById<SbpSearchInputView>(R.id.ivInput).inputListener = { search(it) }
        // Collects checked rows from the full dataList rather than the filtered view, so people
        // hidden by the current search are still returned. The result uses the same key and JSON
        // form as the input extra, so a caller can pass it straight back into lunch.
        findViewById<SbpBottomButton>(R.id.btnBottom).clickListener = View.OnClickListener {
            val intent = Intent()
            val arrayList = arrayListOf<TicketHandlerUserEntity>()
            dataList.forEach {
                it.run { if (check) {
                    arrayList.add(it)
                } }
            }
            intent.putExtra("handle_user_list_key",gson.toJson( arrayList))
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        // Opens the dialog with the currently checked people, and does nothing when none are
        // checked.
        findViewById<QMUIAlphaTextView>(R.id.tvNum).setOnClickListener {
            val selected = dataList.filter { it.check }
            if (selected.isEmpty()){
                return@setOnClickListener
            }
            findViewById<SelectedPersonDialog>(R.id.dialogSelected).show(selected)
        }

        // Unchecks one person from the dialog and redraws only that row.
        findViewById<SelectedPersonDialog>(R.id.dialogSelected).deleteListener = {
            it.check=false
            adapter.refreshOne(it)
        }
        // Unchecks everyone and redraws the full dataList, which also drops any search filter from
        // the view.
        findViewById<SelectedPersonDialog>(R.id.dialogSelected).clearListener = {
            dataList.forEach { it.check=false }
            adapter.refreshData(dataList)
            resetNum()
        }
        // The status layout's load action reruns search against the local dataList with the
        // current input; it does not call load.
        findViewById<MultipleStatusLayout>(R.id.statusLayout).setLoadData { search() }
        findViewById<MultipleStatusLayout>(R.id.statusLayout).setInitView {
            findViewById<RecyclerView>(R.id.rvData).apply {
                layoutManager = LinearLayoutManager(this@PatrolAssignUserAty)
                adapter=this@PatrolAssignUserAty.adapter
            }

            // Each check change in the adapter updates the counter and the button.
            adapter.checkNotify = {
                resetNum()
            }
        }
        findViewById<MultipleStatusLayout>(R.id.statusLayout).showContent()
    }

    /**
     * The key defaults to the current input text. A blank key shows all of dataList; otherwise
     * realname is matched case-insensitively as a substring, and a null realname never matches.
     * For example, "li" matches both "Li Wei" and "Ali". An empty result shows the empty state.
     */
    private fun search(key:String=findViewById<SbpSearchInputView>(R.id.ivInput).inputText){
        val list= if (key.isBlank()) dataList else dataList.filter { it.realname?.contains(key,true)?:false }
        adapter.refreshData(list)
        if (list.isEmpty()) findViewById<MultipleStatusLayout>(R.id.statusLayout).showEmpty(true) else findViewById<MultipleStatusLayout>(R.id.statusLayout).showContent()
    }

    /**
     * Counts checked rows across all of dataList, whatever the filter. With two checked, the
     * button is enabled and the label reads 已选(2人); with none, the button is disabled.
     */
    fun resetNum(){
        val size = dataList.filter { it.check }.size
        findViewById<SbpBottomButton>(R.id.btnBottom).setBtnEnable(size>0)
        findViewById<QMUIAlphaTextView>(R.id.tvNum).let {
            it.text="已选(${size}人)"
        }
    }

    /**
     * Any type not listed gets the same title as sbp_patrol.
     */
    private val topTitle get()= when(type){
        "sbp_patrol"->"选择巡更人"
        "sbp_inspect"->"选择巡检人"
        "sbp_patrol_tem"->"选择巡更人员"
        "sbp_patrol_audit"->"选择审核人员"
        "sbp_order_user"->"选择处理人"
        else->"选择巡更人"
    }
    /**
     * Dispatches on type. sbp_inspect and the default patrol case pass taskId, while
     * sbp_patrol_tem, sbp_patrol_audit and sbp_order_user all call patrolTemListAwait without it.
     * loadData reads the result as first (success) and second (list).
     */
    suspend fun load()= withContext(Dispatchers.Main.immediate) {
        when(type){
            "sbp_inspect" -> sbpVm.inspectorListAwait(this@PatrolAssignUserAty,taskId)
            "sbp_patrol_tem" -> sbpVm.patrolTemListAwait(this@PatrolAssignUserAty)
            "sbp_patrol_audit" -> sbpVm.patrolTemListAwait(this@PatrolAssignUserAty)
            "sbp_order_user" -> sbpVm.patrolTemListAwait(this@PatrolAssignUserAty)
            else->sbpVm.patrolListAwait(this@PatrolAssignUserAty,taskId)
        }
    }


    companion object {
        /**
         * Starts this screen for a result with request code code. The list is serialized with Gson
         * under the same key that the result uses, and type defaults to sbp_patrol.
         */
        fun  lunch(activity: Activity, code: Int, taskId: String, list: MutableList<TicketHandlerUserEntity>?=null,type:String= "sbp_patrol"){
            return ARouterUtil.getARouter().build("/sbp/PatrolAssignUserAty").run {
                withString("task_id_key",taskId)
                withString("handle_user_list_key",Gson().toJson(list))
                withString("sbp_order_type_key", type)
                navigation(activity, code)
            }
        }
    }
}

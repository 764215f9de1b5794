/*
 * Shows a selectable list of patrol or inspection handlers for one task and returns the ones the
 * user checked to the calling screen. The `lunch` method starts it with a task id, a JSON list of
 * handlers already chosen, and a type string. The type picks the title, the adapter mode and which
 * list request `load` makes. `loadData` fills `dataList` from that request and marks the earlier
 * choices as checked. `search` shows filtered subsets of `dataList` in the adapter, and the bottom
 * button returns the checked entries as JSON with `RESULT_OK`.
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

@Route(path = "/sbp/PatrolAssignUserCheckAty")
class PatrolAssignUserCheckAty : MultipleStatusBaseAty() {

  override fun getLayoutRes() = R.layout.sbp_activity_patrol_assign_user_layout

  override fun customStatusLayout(rootView: MultipleStatusLayout) {
    rootView.initSbpLayout()
  }

  /**
   * While the content is showing, the selected-person dialog gets the back press first, and the
   * activity only closes if the dialog does not consume it.
   */
  override fun onBackPressed() {
    if (rootView.contentViewShowed) {
      if (dialogSelected.onBackPress()) return
    }
    super.onBackPressed()
  }

  /**
   * Holds the one running load. `GlobalScope` is not tied to the activity's lifecycle, so
   * cancelling here and before each new launch is what stops a stale load from touching the views.
   */
  private var loadJob: Job? = null
  override fun onDestroy() {
    super.onDestroy()
    loadJob?.cancel()
  }

  override fun loadData() {
    loadJob?.cancel()
    // Runs on `Main.immediate`, so once `load` resumes, the views can be updated directly without
    // switching threads.
    loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
      val (first, list) = load()
      // A false success flag or a null list shows the error state, and a successful but empty list
      // shows the empty state instead.
      if (!first || list == null) return@launch rootView.showError()

      if (list.isEmpty()) {
        return@launch rootView.showEmpty()
      }

      list.forEach {
        it.count = it.taskNum
      }

      // The list is replaced as a whole, so a reload drops earlier check marks before the history
      // is applied again.
      dataList.clear()
      dataList.addAll(list)
      // mark the handlers that were passed in as already selected
      historyList.forEach { history ->
        dataList.find {
          it.userId == history.userId
        }?.check = true
      }

      rootView.showContent()
      adapter.refreshData(dataList)
      resetNum()
    }
  }

  private val sbpVm by lazy {
    Config.createSbpVm(this)
  }

  /**
   * Falls back to an empty string when the extra is absent.
   */
  private val taskId by lazy {
    intent?.getStringExtra("task_id_key") ?: ""
  }

  private val adapter by lazy {
    OrderHandleAdapter(this, type)
  }

  /**
   * Defaults to `sbp_patrol`. Any other value except `sbp_inspect` still loads the patrol list and
   * shows the patrol title.
   */
  private val type by lazy {
    intent?.getStringExtra("sbp_order_type_key") ?: "sbp_patrol"
  }

  private val titleBar by lazy { findViewById<QMUITopBarLayout>(R.id.titleBar) }

  private val checkDrawable by lazy {
    R.drawable.connector_svg_signed.toDrawable(this, R.color.c1)
  }

  private val unCheckDrawable by lazy {
    R.mipmap.lzm_icon_qj_fxk_mr.toDrawable(this)
  }

  /**
   * Parsed from the JSON extra the first time it is read, which happens in `loadData`.
   */
  private val historyList by lazy {
    ArrayList<TicketHandlerUserEntity>().apply {
      addContact(intent?.getStringExtra("handle_user_list_key"))
    }
  }

  /**
   * The master list. Searches only narrow what the adapter shows, while selection counts and the
   * returned result always use this full list.
   */
  private val dataList = ArrayList<TicketHandlerUserEntity>()

  private val btnBottom by lazy { findViewById<SbpBottomButton>(R.id.btnBottom) }

  private val statusLayout by lazy { findViewById<MultipleStatusLayout>(R.id.statusLayout) }

  private val ivCheck by lazy { findViewById<QMUIAlphaImageButton>(R.id.ivCheck) }

  private val dialogSelected by lazy { findViewById<SelectedPersonDialog>(R.id.dialogSelected) }

  private val tvNum by lazy { findViewById<QMUIAlphaTextView>(R.id.tvNum) }

  private val ivInput by lazy { findViewById<SbpSearchInputView>(R.id.ivInput) }

  private val rvData by lazy { findViewById<RecyclerView>(R.id.rvData) }

  override fun initView() {
    val centerView = TextView(this@PatrolAssignUserCheckAty).apply {
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
      typeface = Typeface.defaultFromStyle(Typeface.BOLD)
      text = getString(R.string.choose_patrol_person)
      visibility = View.VISIBLE
      maxWidth = getScreenWidth(this@PatrolAssignUserCheckAty) / 2
      ellipsize = TextUtils.TruncateAt.END
      maxLines = 1
      setTextColor(ContextCompat.getColor(this@PatrolAssignUserCheckAty, R.color.c11))
    }
    titleBar.setCenterView(centerView)
    val backButton = QMUIAlphaImageButton(this@PatrolAssignUserCheckAty).apply {
      layoutParams = RelativeLayout.LayoutParams(
          dp2px(this@PatrolAssignUserCheckAty, 40),
          dp2px(this@PatrolAssignUserCheckAty, 40))
          .apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
          }
      scaleType = ImageView.ScaleType.FIT_XY
      setImageResource(R.mipmap.navigation_back_white)
      setOnClickListener { finish() }
      val padding = dp2px(this@PatrolAssignUserCheckAty, 10)
      setPadding(padding, padding, padding, padding)
    }
    // Registered under the shared `left_back_icon` id, and the button only calls `finish`.
    titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

    // This right-hand text is added hidden, with no text and an empty click handler, but it is
    // still passed to `QMUITopBarWrapper` below.
    val rightText = QMUIAlphaTextView(this@PatrolAssignUserCheckAty).apply {
      setTextColor(ContextCompat.getColor(this@PatrolAssignUserCheckAty, R.color.c11))
      text = ""
      visibility = View.GONE
      setPadding(QMUIDisplayHelper.dp2px(this@PatrolAssignUserCheckAty, 20), 0,
          QMUIDisplayHelper.dp2px(this@PatrolAssignUserCheckAty, 15), 0)
      gravity = Gravity.CENTER_VERTICAL
      setOnClickListener {
      }
    }
    titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        .apply {
          addRule(RelativeLayout.CENTER_VERTICAL)
        })
    // If setting the colour throws, the error is printed and the rest of the top-bar setup still
    // runs.
    try {
      titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
      QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
    } catch (e: Exception) {
      e.printStackTrace()
    }
    titleBar.addStatusBarTopPadding()
    QMUIStatusBarHelper.translucent(this)
    QMUIStatusBarHelper.setStatusBarDarkMode(this)
    QMUITopBarWrapper(backButton, centerView, rightText, titleBar).resetCenterText(topTitle)

    // Stays disabled until `resetNum` or `checkStatus` counts at least one checked entry.
    btnBottom.setBtnEnable(false)
    ivInput.inputListener = {
      search(it)
    }
    // Returns every checked entry in `dataList`, including entries the current search hides. It
    // uses the same key that `lunch` uses for input, so the result can be passed straight back in.
    btnBottom.clickListener = View.OnClickListener {
      val data = Intent()
      data.putExtra("handle_user_list_key", gson.toJson(dataList.filter {
        it.check
      }))
      setResult(Activity.RESULT_OK, data)
      finish()
    }
    ivCheck.setOnClickListener {
      onClick()
    }
    tvNum.setOnClickListener {
      onClick()
    }
    // Unchecks a single entity and redraws only its row.
    dialogSelected.deleteListener = {
      it.check = false
      adapter.refreshOne(it)
    }
    // Unchecks every entity in the full list and then recomputes the button text.
    dialogSelected.clearListener = {
      dataList.forEach {
        it.check = false
      }
      adapter.refreshData(dataList)
      resetNum()
    }

    // The status layout's load callback reruns `search` on the current input text, not the network
    // load.
    statusLayout.setLoadData {
      search()
    }
    statusLayout.setInitView {
      rvData.layoutManager = LinearLayoutManager(this@PatrolAssignUserCheckAty)
      rvData.adapter = adapter
      // Every row toggle in the adapter recomputes the button count and enabled state.
      adapter.checkNotify = {
        resetNum()
      }
    }
    statusLayout.showContent()
  }

  /**
   * Toggles select-all using the adapter's own counts. For example, with 3 of 5 checked, all 5
   * become checked, and with 5 of 5 checked, all are cleared.
   */
  private fun onClick() {
    adapter.apply {
      if (checkNum() == dataSize) {
        allCheck(false)
      } else {
        allCheck(true)
      }
      checkStatus()
    }
  }

  /**
   * A blank input shows the full list. Otherwise entries are kept whose `realname` contains the
   * input ignoring case, so "abc" matches "ABCD", and a null `realname` never matches.
   */
  private fun search(input: String = ivInput.inputText) {
    val list = if (input.isBlank()) {
      dataList
    } else {
      dataList.filter {
        it.realname?.contains(input, true) == true
      }
    }
    adapter.refreshData(list)
    // An empty filter result shows the empty state. Calling `showContent` restores the list when
    // later input matches again.
    if (list.isEmpty()) {
      statusLayout.showEmpty(true)
    } else {
      statusLayout.showContent()
    }
  }

  /**
   * Counts over the full list. For example, 2 checked out of 7 gives the text `(2/7)` and enables
   * the button.
   */
  private fun resetNum() {
    val checkNum = dataList.filter {
      it.check
    }.size
    val dataSize = dataList.size
    btnBottom.setBtnEnable(checkNum > 0)
    btnBottom.setBtnText("确定($checkNum/$dataSize)")
  }

  private fun checkStatus() {
    adapter.apply {
      val checkNum = checkNum()
      btnBottom.setBtnText("确定($checkNum/$dataSize)")
      btnBottom.isEnabled = checkNum > 0
      // The checked icon appears only when every adapter item is checked. Both none and some
      // checked show the unchecked icon.
      val drawable =
        if (checkNum == 0) unCheckDrawable else if (checkNum == dataSize) checkDrawable else unCheckDrawable
      ivCheck.setImageDrawable(drawable)
    }
  }

  private val topTitle: String
    get() = when (type) {
      "sbp_patrol" -> {
        "选择巡更人"
      }
      "sbp_inspect" -> {
        "选择巡检人"
      }
      else -> {
        "选择巡更人"
      }
    }

  companion object {

    /**
     * Opens the screen for a result under `code`. A null `handleList` is serialized by Gson as the
     * JSON literal `null`.
     */
    fun lunch(activity: Activity, code: Int, taskId: String, handleList: List<TicketHandlerUserEntity>? = null, type: String = "sbp_patrol") {
      ARouterUtil.getARouter()
          .build("/sbp/PatrolAssignUserCheckAty")
          .withString("task_id_key", taskId)
          .withString("handle_user_list_key", Gson().toJson(handleList))
          .withString("sbp_order_type_key", type)
          .navigation(activity, code)
    }
  }

  /**
   * Returns the request's success flag and list unchanged. `sbp_inspect` asks for the inspector
   * list, and every other type asks for the patrol list.
   */
  private suspend fun load(): Pair<Boolean, List<TicketHandlerUserEntity>?> {
    return withContext(Dispatchers.Main.immediate) {
      when (type) {
        "sbp_inspect" -> sbpVm.inspectorListAwait(this@PatrolAssignUserCheckAty, taskId)
        else -> sbpVm.patrolListAwait(this@PatrolAssignUserCheckAty, taskId)
      }
    }
  }
}

/*
 * Lets the user pick one handler from an organization contact tree, then hands that choice to the
 * reassignment confirmation screen. loadData fills two lazily built adapters: levelAdapter, a
 * horizontal breadcrumb of levels, and contactAdapter, the contact list for the current level.
 * Tapping a sub-level pushes it onto the breadcrumb and reloads the list, and back removes a level
 * before the screen closes. Choosing a person goes through check and setEntity, which opens
 * ReAssignConfirmAty and finishes this screen. addressBookBean is shared state: it supplies avatar
 * to every list refresh.
 */
package cn.welverex.sbp.ui.home

import android.app.Activity
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.showTipDialog
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.ContactLevelAdapter
import cn.welverex.sbp.adapter.ContactRadioAdapter
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.mine.AddressBookBean
import cn.welverex.sbp.bean.mine.Organization
import cn.welverex.sbp.bean.mine.Ungroup
import cn.welverex.sbp.bean.mine.convertContactData
import cn.welverex.sbp.bean.mine.convertLevelData
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.home.order.ReAssignConfirmAty
import cn.welverex.sbp.ui.mine.NameSearchRadioNewAty

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_sbp_user_radio.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 联系人树状选择
 */
@Route(path = "/sbp/SbpUserRadioActivity")
class SbpUserRadioActivity : MultipleStatusBaseAty() {
  
  companion object {
    private const val USER_SEARCH_REQUEST_CODE = 0X01
  
    fun lunch(context: Activity, ticketSn: String, taskId: String) {
      ARouterUtil.getARouter()
          .build("/sbp/SbpUserRadioActivity")
          .withString("ticket_sn_key", ticketSn)
          .withString("task_id_key", taskId)
          .navigation(context)
    }
  }
  
  override fun getLayoutRes(): Int = R.layout.activity_sbp_user_radio
  
  /**
   * If the extra is missing, the value falls back to "" rather than null, so later calls always
   * get a non-null String.
   */
  private val ticketSn: String by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }
  private val taskId: String by lazy { intent?.getStringExtra("task_id_key") ?: "" }
  private var addressBookBean: AddressBookBean? = null
  private val sbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
  /**
   * Called when a breadcrumb entry is tapped; only the contact list is reloaded and the breadcrumb
   * is left unchanged.
   */
  private val setCurrentOrganization: (Organization) -> Unit = {   //顶部列表点击事件
    contactAdapter.refreshData(it, avatar)
  }
  
  /**
   * Building the adapter also binds it to rvLevels, so first access must come after the layout is
   * inflated; loadData's success branch triggers it.
   */
  private val levelAdapter by lazy {
    ContactLevelAdapter(this, setCurrentOrganization).apply {
      val layoutManager = LinearLayoutManager(this@SbpUserRadioActivity, RecyclerView.HORIZONTAL, false)
      rvLevels?.layoutManager = layoutManager
      rvLevels?.adapter = this
    }
  }
  
  /**
   * The listener calls into levelAdapter, so opening a child level appends it, scrolls the
   * breadcrumb to its last entry, and then shows that level's contacts.
   */
  private val contactAdapter by lazy {
    ContactRadioAdapter(this).apply {
      //点击员工子级
      listener = {
        levelAdapter.addData(listOf(it))
        rvLevels.scrollToPosition(levelAdapter.lastIndex())
        refreshData(it, avatar)
      }
      //数据监听
      dataSizeListener = {
        rlEmpty.visibility = if (it == 0) {
          View.VISIBLE
        } else {
          View.GONE
        }
      }
      // Selecting a person is delegated to check, which may ask for confirmation first.
      checkListener = { pos, ungroup ->
        check(pos, ungroup)
      }
      rvContact.layoutManager = LinearLayoutManager(this@SbpUserRadioActivity)
      rvContact.addItemDecoration(ContactItemDecorationRadio(this@SbpUserRadioActivity))
      rvContact.adapter = this
    }
  }
  
  /**
   * Holds the pending selection coroutine so that a newer tap can cancel it.
   */
  private var checkJob: Job? = null
  
  private fun check(pos: Int, data: Ungroup) {
      // Cancelling first means only the latest tapped person can finish the flow, even if an
      // earlier tip dialog is still pending.
      checkJob?.cancel()
    checkJob = GlobalScope.launch(Dispatchers.Main.immediate) {
      // 处理人还有待办任务时先确认
      if (data.taskNum > 0) {
        val content: String = "“${data.realname}”当前还有${data.taskNum}条工单任务待办，是否继续选择？"
        if (this@SbpUserRadioActivity.showTipDialog("提示", content)) {
          setEntity(data)
        }
  
      } else {
        setEntity(data)
      }
    }
  }
  
  //选中处理人并进入转派确认
  private fun setEntity(data: Ungroup) {
    // Only avatar, department, phone, position, name, user id, department id and taskNum come from
    // the Ungroup; every other positional argument is an empty string or 0.
    val handler = TicketHandlerUserEntity(
      "", 0, data.avatar, 0, "",
      data.departmentName, 0, 0, 0, 0, "", data.phone, "", 0, data.position, data.realname,
      data.userId, "", data.departmentId, data.taskNum, true
    )
    ReAssignConfirmAty.lunch(this, ticketSn, taskId, handler)
    // Finishing after the launch means back from the confirmation screen does not return to this
    // picker.
    finish()
  }
  
  override fun initView() {
    //标题栏
    val colorId = cn.welverex.lzm.common.R.color.c1
    val toolbar = findViewById<QMUITopBarLayout>(R.id.titleBar)
    
    val titleView = TextView(this)
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
    titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    titleView.text = getString(R.string.address_book)
    titleView.visibility = View.VISIBLE
    // The title can take at most half the screen width on one line; longer text is cut with an
    // ellipsis at the end.
    titleView.maxWidth = cn.welverex.lzm.common.util.getScreenWidth(this@SbpUserRadioActivity) / 2
    titleView.ellipsize = TextUtils.TruncateAt.END
    titleView.maxLines = 1
    titleView.setTextColor(ContextCompat.getColor(this, R.color.c11))
    toolbar.setCenterView(titleView)
    
    
    val backImage = QMUIAlphaImageButton(this)
    val backImageParams = RelativeLayout.LayoutParams(cn.welverex.lzm.common.util.dp2px(this@SbpUserRadioActivity, 40), cn.welverex.lzm.common.util.dp2px(this@SbpUserRadioActivity, 40))
    backImageParams.addRule(RelativeLayout.CENTER_VERTICAL)
    backImage.layoutParams = backImageParams
    backImage.scaleType = ImageView.ScaleType.FIT_XY
    backImage.setImageResource(R.mipmap.navigation_back_white)
    backImage.setOnClickListener {
      finish()
    }
    val padding10 = cn.welverex.lzm.common.util.dp2px(this@SbpUserRadioActivity, 10)
    backImage.setPadding(padding10, padding10, padding10, padding10)
    toolbar.addLeftView(backImage, cn.welverex.lzm.common.R.id.left_back_icon)
    
    val rightView = QMUIAlphaTextView(this)
    rightView.setTextColor(ContextCompat.getColor(this, colorId))
    rightView.text = ""
    // The right view is added hidden and has no text, and its click does nothing.
    rightView.visibility = View.GONE
    val padding = QMUIDisplayHelper.dp2px(this, 20)
    val paddingRight = QMUIDisplayHelper.dp2px(this, 15)
    rightView.setPadding(padding, 0, paddingRight, 0)
    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
    params.addRule(RelativeLayout.CENTER_VERTICAL)
    rightView.gravity = Gravity.CENTER_VERTICAL
    rightView.setOnClickListener { }
    toolbar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, params)
  
    // If coloring fails, the error is only printed and setup continues to dark mode and the
    // wrapper.
    try {
      toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
      QMUIStatusBarHelper.translucent(this@SbpUserRadioActivity, ContextCompat.getColor(this, R.color.c1))//状态栏颜色
    } catch (e: Exception) {
      e.printStackTrace()
    }
    QMUIStatusBarHelper.setStatusBarDarkMode(this@SbpUserRadioActivity)
    QMUITopBarWrapper(backImage, titleView, rightView, toolbar)
      .resetLeftImageOnClickListener {
        onBackPressed()
      }
  
    tvSearch.setOnClickListener {
      // Search gets the same ticket and task ids, so a pick made there can also reach
      // reassignment.
      NameSearchRadioNewAty.lunch(this, ticketSn, taskId)
    }
  }
  
  override fun loadData() {
    sbpVm.contactsOrder().observe(this, Observer {
      when (it.state) {
        ResourceState.Success -> {
          // An empty result is both lists null or empty; addressBookBean then stays unset and
          // avatar stays null.
          if (it.data?.organizations.isNullOrEmpty() && it.data?.ungroup.isNullOrEmpty()) {
            rootView.showEmpty()
          } else {
            addressBookBean = it.data
            rootView.showContent()
            levelAdapter.refreshData(it.data.convertLevelData())
            contactAdapter.refreshData(it.data.convertContactData(), avatar)
          }
        }
        ResourceState.Failure -> {
          rootView.showEmpty()
        }
        else -> {
        }
      }
    })
  }
  
  override fun onBackPressed() {
    // With more than one level, back reloads the contacts from levelAdapter.currentData() after
    // subData(1) instead of closing; with one level it falls through to normal back handling.
    if (levelAdapter.dataSize > 1) {
      levelAdapter.subData(1)
      contactAdapter.refreshData(levelAdapter.currentData(), avatar)
    } else {
      super.onBackPressed()
    }
  }
  
  /**
   * Computed on each read, so every refresh sees the latest loaded addressBookBean.
   */
  private val avatar: String?
    get() = addressBookBean?.avatar
  
  override fun setup() {
    super.setup()
    // Registration here is paired with unregistration in onDestroy.
    EventBus.getDefault().register(this)
  }
  
  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun clearCart(evt: String) {
    // Any post of the string "sbp_order_user" closes this screen; all other strings are ignored.
    if (evt == "sbp_order_user") {
      finish()
    }
  }
}

/*
 * Shows a searchable list of people a ticket or task can be reassigned to, then hands the chosen
 * person on. Callers start it through the companion's router call with a ticket serial, task id,
 * order type and show-count flag. loadData fetches the list for the order type into dataList,
 * search filters that list into the adapter, and the adapter's callback goes to confirm. For
 * "sbp_inspect" and "sbp_patrol" the chosen entity goes back to the caller as an activity result,
 * while every other type opens ReAssignConfirmAty. The screen stays on the EventBus from setup
 * until onDestroy and closes itself when "sbp_order_user" is posted.
 */
package cn.welverex.sbp.ui.home.order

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
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.inspectorListAwait
import cn.welverex.sbp.service.vm.patrolListAwait
import cn.welverex.sbp.service.vm.ticketUserListAwait
import cn.welverex.sbp.ui.home.SbpUserRadioActivity
import cn.welverex.sbp.ui.widget.SbpSearchInputView
import cn.welverex.sbp.utils.initSbpLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Describe 转派
 */
@Route(path = "/sbp/ReAssignAty")
class ReAssignAty : MultipleStatusBaseAty() {

	private val sbpVm: SbpVm by lazy { Config.createSbpVm(this) }
	private val ticketSn: String by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }
	private val taskId: String by lazy { intent?.getStringExtra("task_id_key") ?: "" }
	/**
	 * Any value other than "sbp_inspect" or "sbp_patrol", including this "sbp_order" default,
	 * takes the ticket-user path in fetch, confirm and back.
	 */
	private val orderType: String by lazy { intent?.getStringExtra("sbp_order_type_key") ?: "sbp_order" }
	/**
	 * Defaults to true when the extra is absent and is only passed on to the adapter.
	 */
	val showCount by lazy { intent?.getBooleanExtra(SHOW_COUNT_KEY, true) ?: true }
	override fun customStatusLayout(rootView: MultipleStatusLayout) {
		rootView.initSbpLayout()
	}

	override fun setup() {
		super.setup()
		// Paired with the unregister in onDestroy, so clearCart only receives events while the
		// screen is alive.
		EventBus.getDefault().register(this)
	}

	override fun onDestroy() {
		super.onDestroy()
		// GlobalScope is not tied to the activity, so a fetch still pending when the screen is
		// destroyed has to be cancelled here.
		loadJob?.cancel()
		EventBus.getDefault().unregister(this)
	}

	override fun loadData() {
		// Cancels any earlier load first, so two overlapping fetches never both rewrite dataList.
		loadJob?.cancel()
		loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
			val (_, result) = fetch()
			// A null or empty result keeps the previous dataList, so a failed reload leaves the
			// old list visible; content is shown in both cases.
			if (!result.isNullOrEmpty()) {
				dataList.clear()
				dataList.addAll(result)
			}
			rootView.showContent()
			// Passes the full unfiltered list, so any search text already typed is not reapplied
			// after a load.
			adapter.refreshData(dataList)

		}
	}

	private var loadJob: Job? = null
	private val dataList = ArrayList<TicketHandlerUserEntity>()
	/**
	 * Every person selected in the list is routed to confirm.
	 */
	private val adapter by lazy { ReAssignAdapter(this, showCount) { confirm(it) } }
	override fun initView() {
		val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
		val titleView = TextView(this).apply {
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
			typeface = Typeface.defaultFromStyle(Typeface.BOLD)
			text = getString(R.string.electing_forwarding_person)
			visibility = View.VISIBLE
			// Caps the title at half the screen width so long text ends in an ellipsis instead of
			// crowding the side views.
			maxWidth = getScreenWidth(context) / 2
			ellipsize = TextUtils.TruncateAt.END
			maxLines = 1
			setTextColor(ContextCompat.getColor(context, R.color.c11))
		}
		titleBar.setCenterView(titleView)
		val backButton = QMUIAlphaImageButton(this).apply {
			layoutParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40)).apply { addRule(RelativeLayout.CENTER_VERTICAL) }
			scaleType = ImageView.ScaleType.FIT_XY
			setImageResource(R.mipmap.navigation_back_white)
			setOnClickListener { finish() }
			val padding = dp2px(10)
			setPadding(padding, padding, padding, padding)
		}
		titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
		val rightTextView = QMUIAlphaTextView(this).apply {
			setTextColor(ContextCompat.getColor(context, R.color.c11))
			text = ""
			visibility = View.GONE
			setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
		}
		val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
			addRule(RelativeLayout.CENTER_VERTICAL)
		}
		rightTextView.gravity = Gravity.CENTER_VERTICAL
		rightTextView.setOnClickListener {}
		titleBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
		// If either colour lookup or the translucent call throws, the trace is printed and the
		// rest of the setup still runs.
		try {
			titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
			QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
		} catch (e: Exception) {
			e.printStackTrace()
		}
		titleBar.addStatusBarTopPadding()
		QMUIStatusBarHelper.translucent(this)
		QMUIStatusBarHelper.setStatusBarDarkMode(this)
		QMUITopBarWrapper(backButton, titleView, rightTextView, titleBar).apply {
			// back() chooses per order type how the screen is left: onBackPressed for inspect or
			// patrol, finish otherwise.
			resetLeftImageOnClickListener { back() }
		}
		findViewById<SbpSearchInputView>(R.id.ivInput).inputListener = { input ->
			search(input)
		}
		// The status layout's load hook calls search, which only filters the list already loaded
		// and does not fetch again.
		findViewById<MultipleStatusLayout>(R.id.statusLayout).setLoadData { search() }
		findViewById<MultipleStatusLayout>(R.id.statusLayout).setInitView {
			findViewById<RecyclerView>(R.id.rvData).apply {
				layoutManager = LinearLayoutManager(this@ReAssignAty)
				adapter = this@ReAssignAty.adapter
			}
		}
		findViewById<MultipleStatusLayout>(R.id.statusLayout).showContent()
		// Opens a separate user picker for the same ticket and task ids.
		findViewById<RelativeLayout>(R.id.rlAddUser).setOnClickListener { SbpUserRadioActivity.lunch(this, ticketSn, taskId) }
	}

	/**
	 * The default argument reads the search box's current text, so a call with no arguments
	 * reapplies the current filter.
	 */
	private fun search(input: String = findViewById<SbpSearchInputView>(R.id.ivInput).inputText) {
		// With nothing loaded, search changes neither the adapter nor the status layout, so the
		// empty view never appears for an unloaded list.
		if (dataList.isEmpty()) return
		// Case-insensitive substring match on realname, and entries with a null realname never
		// match: input "an" keeps a name containing "AN".
		val result = if (input.isBlank()) dataList else dataList.filter { it.realname?.contains(input, true) == true }
		adapter.refreshData(result)
		if (result.isEmpty()) findViewById<MultipleStatusLayout>(R.id.statusLayout).showEmpty(true) else findViewById<MultipleStatusLayout>(R.id.statusLayout).showContent()
	}

	override fun getLayoutRes(): Int = R.layout.sbp_activity_re_assign

	/**
	 * Returns whatever the chosen await call yields; inspect and patrol pass taskId with 2, while
	 * tickets pass ticketSn and taskId with 0.
	 */
	suspend fun fetch() = withContext(Dispatchers.Main.immediate) {
		when (orderType) {
			"sbp_inspect" -> sbpVm.inspectorListAwait(this@ReAssignAty, taskId, 2)
			"sbp_patrol" -> sbpVm.patrolListAwait(this@ReAssignAty, taskId, 2)
			else -> sbpVm.ticketUserListAwait(this@ReAssignAty, ticketSn, taskId, 0)//加载数据源
		}
	}

	//巡检、巡查直接返回所选人员，其它工单跳转到确认页
	fun confirm(entity: TicketHandlerUserEntity) {
		// The caller reads the chosen person from "handle_user_key" in the RESULT_OK data.
		if (orderType == "sbp_inspect" || orderType == "sbp_patrol") {
			val intent = Intent()
			intent.putExtra("handle_user_key", entity as Serializable)
			setResult(Activity.RESULT_OK, intent)
			finish()
		} else {
			ReAssignConfirmAty.lunch(this, ticketSn, taskId, entity)
			// Closes this screen after starting the confirmation screen, so going back from there
			// skips this list.
			finish()
		}
	}

	private fun back() {
		if (orderType == "sbp_inspect" || orderType == "sbp_patrol") {
			onBackPressed()
		} else {
			finish()
		}
	}

	/**
	 * Delivered on the main thread. Any String posted to the default bus arrives here, but only
	 * "sbp_order_user" closes the screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun clearCart(evt: String) {
		if (evt == "sbp_order_user") {
			finish()
		}
	}

	companion object {
		private const val SHOW_COUNT_KEY = "show_count_key"
		/**
		 * code is passed to navigation as the request code, and it defaults to 0. type defaults to
		 * "sbp_order", and showCount defaults to true.
		 */
		fun lunch(
				activity: Activity,
				ticketSn: String,
				taskId: String,
				showCount: Boolean = true,
				type: String = "sbp_order",
				code: Int = 0
		) {
			ARouterUtil.getARouter().build("/sbp/ReAssignAty")
					.withString("ticket_sn_key", ticketSn)
					.withString("task_id_key", taskId)
					.withString("sbp_order_type_key", type)
					.withBoolean(SHOW_COUNT_KEY, showCount)
					.navigation(activity, code)
		}
	}
}

/*
 * Drives the home screen: it loads projects, task entrances, apps, the home list and notices, and
 * then refreshData redraws every section from those shared lists. When the network is up the load
 * runs through a coroutine; when it is not, the lists are read from cached JSON rows in SbpDb.
 * Choosing a project goes through switchProject, which asks the server to switch, records the
 * choice in Config and reloads the page, so later refresh passes reselect the current project
 * without repeating the request. Bluetooth listeners, a push observer and an EventBus subscription
 * keep the NFC icon, the unread dot and offline uploads current, each added and removed at paired
 * lifecycle points. On a "work_flag" event, patrol check-ins saved offline are uploaded: each
 * photo first, then one batch request, after which the local rows are deleted.
 */
package cn.welverex.sbp.ui.home

import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.connector.push.ali.AliPushObserver
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.SbpHomeAdapter
import cn.welverex.sbp.bean.SbpProject
import cn.welverex.sbp.bean.isDefault
import cn.welverex.sbp.bean.dynamic.NoticePageBean
import cn.welverex.sbp.bean.home.HomeApplication
import cn.welverex.sbp.bean.home.HomePageBean
import cn.welverex.sbp.bean.home.SbpHomeTaskBean
import cn.welverex.sbp.bean.home.show
import cn.welverex.sbp.bean.home.patrol.CheckInDTOs
import cn.welverex.sbp.bean.home.patrol.LocalPatrolCheckBe
import cn.welverex.sbp.bean.home.patrol.PatrolCheckInBean
import cn.welverex.sbp.bean.home.patrol.Tasks
import cn.welverex.sbp.ble.blemanager.BleManager
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.toRequestBody
import cn.welverex.sbp.data.SbpDb
import cn.welverex.sbp.dialog.SwitchProjectDialog
import cn.welverex.sbp.service.vm.SbpPatrolVm
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.home.cc.SbpCopyAty
import cn.welverex.sbp.ui.home.dynamic.SbpDynamicAct
import cn.welverex.sbp.ui.home.handle.SbpHandleAty
import cn.welverex.sbp.ui.home.inspect.SbpInspectAty
import cn.welverex.sbp.ui.home.order.SbpOrderTypeActivity
import cn.welverex.sbp.ui.home.patrol.SbpPatrolAty
import cn.welverex.sbp.ui.home.send.SbpSendAty
import cn.welverex.sbp.ui.home.todo.SbpToDoAty
import cn.welverex.sbp.ui.message.SbpMessageCenterAty
import cn.welverex.sbp.ui.setting.BluetoothAty
import cn.welverex.sbp.ui.widget.SbpHomeItemView
import cn.welverex.sbp.utils.BleUtil
import cn.welverex.sbp.utils.PushUtils
import cn.welverex.sbp.utils.result
import cn.welverex.sbp.utils.uploadAndWaterMark

import com.blankj.utilcode.util.ScreenUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fragment that acts as the click listener for every tappable header item, shortcut and notice
 * row, and as the push observer that drives the unread dot.
 */
class SbpHomeFragment : LateInitFragment(), View.OnClickListener, AliPushObserver {

    /**
     * Both view models are created lazily and scoped to this fragment, so the first access must
     * come after the fragment is attached.
     */
    internal val sbpVm: SbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
    private val sbpVmPatrol: SbpPatrolVm by lazy { ViewModelProviders.of(this).get(SbpPatrolVm::class.java) }

    /**
     * Dropdown arrow shown beside the project name only when there is more than one project to
     * choose from; it is built on first use, so requireContext needs the fragment attached at that
     * point.
     */
    private val projectMoreDrawable: Drawable? by lazy {
        R.mipmap.home_switch_down.toDrawable(requireContext())
    }

    /**
     * Blocking dialog shown while a project switch is in flight; setCancel(false) keeps the user
     * from closing it, so it stays up until a failed switch or the end of the offline load closes
     * it.
     */
    internal val switchDialog: LoadingDialog by lazy { LoadingDialog(requireContext(), "正在切换项目").apply { setCancel(false) } }

    internal val adapter: SbpHomeAdapter by lazy { SbpHomeAdapter(requireContext()) }
    /**
     * Shared lists that loadData fills and that refreshData and onClick read; they are internal
     * rather than private, so other code in the module can reach them.
     */
    internal val projectList = mutableListOf<SbpProject>()
    internal val appList = mutableListOf<HomeApplication>()
    internal val noticeList = mutableListOf<NoticePageBean>()
    internal val homeList = mutableListOf<HomePageBean>()
    internal val appItemViewList = mutableListOf<SbpHomeItemView>()
    /**
     * Current online load; it is cancelled before a new one starts and in onStop, so a new load
     * replaces the previous one rather than overlapping it.
     */
    private var loadJob: Job? = null

    /**
     * Decides which task shortcuts may show; null hides the whole task row in refreshTask.
     */
    internal var entrance: SbpHomeTaskBean? = null

    override fun getLayoutId(): Int = R.layout.sbp_fragment_home

    override fun setup() {
        super.setup()
        // Registered here and unregistered in onDestroy, so clearCart receives events for the
        // whole fragment lifetime, including while the fragment is stopped.
        EventBus.getDefault().register(this)
    }

    override fun loadData() {
        // Listeners are added on every load; when no BLE manager exists (null), this step is
        // skipped.
        BleUtil.getBleManager()?.let {
            it.addBleEnableListener(bleEnableListener)
            it.addConnectStatusListener(connectionStatusListener)
        }

        // Any earlier online load is cancelled first, whichever branch runs next.
        loadJob?.cancel()
        if (AppUtils.isNetworkConnected(requireContext())) {
            // Main.immediate starts the coroutine at once when the caller is already on the main
            // thread, so UI work inside needs no dispatch hop.
            loadJob = GlobalScope.launch(Dispatchers.Main.immediate) { loadDataCoroutine(this) }
        } else {
            //没网加载缓存
            val projectDb = SbpDb.get().sbpHomeDao().getById("projectList")
            // Each cached row stores its JSON in listSrt under a fixed id; a list is cleared only
            // when its row exists, so a missing row leaves whatever the list already held.
            if (projectDb != null) {
                projectList.clear()
                // The text is parsed by JSONArray and printed again before Gson reads it;
                // malformed cached text therefore throws a JSONException here rather than failing
                // inside Gson.
                val yourList: List<SbpProject> =
                    Gson().fromJson(
                        JSONArray(projectDb.listSrt).toString(),
                        object : TypeToken<List<SbpProject>>() {}.type
                    )
                projectList.addAll(yourList)
            }

            //首页功能db
            val entranceDb = SbpDb.get().sbpHomeDao().getById("entrance")
            if (entranceDb != null) {
                val jsonEnt = JSONObject(entranceDb.listSrt)
                // An entrance row replaces the field, but a missing row leaves the previous
                // entrance in place.
                entrance = gson.fromJson(jsonEnt.toString(), object : TypeToken<SbpHomeTaskBean>() {}.type)
            }

            //应用列表db
            val appListDb = SbpDb.get().sbpHomeDao().getById("appList")
            if (appListDb != null) {
                appList.clear()
                val jsonArray = JSONArray(appListDb.listSrt)
                val yourList: List<HomeApplication> =
                    gson.fromJson(
                        jsonArray.toString(),
                        object : TypeToken<List<HomeApplication>>() {}.type
                    )
                appList.addAll(yourList)
            }

            //首页列表
            val homeListDb = SbpDb.get().sbpHomeDao().getById("homeList")
            if (homeListDb != null) {
                homeList.clear()
                val jsonArray = JSONArray(homeListDb.listSrt)
                val yourList: List<HomePageBean> =
                    gson.fromJson(
                        jsonArray.toString(),
                        object : TypeToken<List<HomePageBean>>() {}.type
                    )
                homeList.addAll(yourList)
                // The adapter receives the restored list directly, so cached items are bound
                // before refreshData decides whether the list or the empty text is visible.
                adapter.refreshData(homeList)
            }

            //动态通知
            val noticeDb = SbpDb.get().sbpHomeDao().getById("noticeList")
            if (noticeDb != null) {
                noticeList.clear()
                val jsonArray = JSONArray(noticeDb.listSrt)
                val yourList: List<NoticePageBean> =
                    gson.fromJson(
                        jsonArray.toString(),
                        object : TypeToken<List<NoticePageBean>>() {}.type
                    )
                noticeList.addAll(yourList)
            }

            // After all caches are read, the content view is shown and the sections are redrawn.
            // The switch dialog is then closed in case a switch triggered this load, and the
            // pull-to-refresh spinner is stopped.
            showContent()
            refreshData()
            switchDialog.close()
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                ?.finishRefresh()
        }
    }

    override fun resume() {
        super.resume()
        rootView.reLoadData()
    }

    override fun onStart() {
        super.onStart()
        // The push observer lives from start to stop, so aliPushNotify is not delivered while the
        // fragment is stopped; onStop also cancels any load in flight.
        PushUtils.addObserver(this)
    }

    override fun onStop() {
        super.onStop()
        loadJob?.cancel()
        PushUtils.removeObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // Bonding or connection may have changed while the page was away, and the BLE listeners
        // report only connect, disconnect and disable, so the icon is rechecked here.
        updateBleStatusView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the registrations in loadData and setup; without these calls, the manager and
        // EventBus would keep references to this fragment after it is destroyed.
        BleUtil.getBleManager()?.let {
            it.removeBleEnableListener(bleEnableListener)
            it.removeConnectStatusListener(connectionStatusListener)
        }
        EventBus.getDefault().unregister(this)
    }

    private val bleEnableListener = object : BleManager.BleEnableListener {
        // Only a switch to disabled updates the icon; a switch to enabled leaves the redraw to the
        // connection listener.
        override fun enable(enabled: Boolean) {
            if (!enabled) {
                updateBleStatusView()
            }
        }
    }

    private val connectionStatusListener = object : BleManager.ConnectionStatusListener {
        override fun connected() {
            updateBleStatusView()
        }

        override fun disconnected() {
            updateBleStatusView()
        }
    }

    /**
     * Does nothing until the content view is shown. With no bonded devices the NFC button is
     * hidden; otherwise it shows the connected or the disconnected icon, depending on
     * BleUtil.isConnected().
     */
    private fun updateBleStatusView() {
        if (rootView.contentViewShowed) {
            val devices = BleUtil.getBondedDevices()
            if (devices.isNullOrEmpty()) {
                this@SbpHomeFragment.view?.findViewById<QMUIAlphaImageButton>(R.id.ivNfc)?.visibility = View.GONE
            } else {
                this@SbpHomeFragment.view?.findViewById<QMUIAlphaImageButton>(R.id.ivNfc)
                    ?.let {
                        it.visibility = View.VISIBLE
                        it.setImageResource(
                            if (BleUtil.isConnected()) {
                                R.mipmap.sbp_icon_nfc_lianjie
                            } else {
                                R.mipmap.sbp_ncf_disconnect
                            }
                        )
                    }
            }
        }
    }

    override fun initView() {
        // Pads the top bar by the status bar height so that the bar is not drawn under the status
        // bar.
        view?.findViewById<ConstraintLayout>(R.id.clTop)?.let { it.addStatusBarTopPadding() }
        view?.apply {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
                setRefreshHeader(LzmRefreshHeader(requireContext()))
                setHeaderHeight(110f)
                // Pulling down reruns the full loadData, whose offline branch stops the spinner
                // when it finishes.
                setOnRefreshListener { loadData() }
            }
            findViewById<RecyclerView>(R.id.recyList).apply {
                layoutManager =
                    LinearLayoutManager(requireContext())
                addItemDecoration(
                    SpacesItemDecoration(
                        requireContext(),
                        1,
                        R.color.translucent
                    )
                )
                adapter = this@SbpHomeFragment.adapter
            }

            // Every tappable view routes to onClick, which dispatches on the view id.
            findViewById<QMUIAlphaTextView>(R.id.tvProject).setOnClickListener(this@SbpHomeFragment)
            findViewById<QMUIAlphaImageButton>(R.id.ivMessage).setOnClickListener(this@SbpHomeFragment)
            findViewById<QMUIAlphaImageButton>(R.id.ivSearch).setOnClickListener(this@SbpHomeFragment)
            findViewById<QMUIAlphaImageButton>(R.id.ivNfc).setOnClickListener(this@SbpHomeFragment)
            findViewById<SbpHomeItemView>(R.id.ivToDo).setOnClickListener(this@SbpHomeFragment)
            findViewById<SbpHomeItemView>(R.id.ivCopy).setOnClickListener(this@SbpHomeFragment)
            findViewById<SbpHomeItemView>(R.id.ivSend).setOnClickListener(this@SbpHomeFragment)
            findViewById<SbpHomeItemView>(R.id.ivHandling).setOnClickListener(this@SbpHomeFragment)
            findViewById<SbpHomeItemView>(R.id.ivPatrolling).setOnClickListener(this@SbpHomeFragment)
            findViewById<SbpHomeItemView>(R.id.ivEquipment).setOnClickListener(this@SbpHomeFragment)
            findViewById<SbpHomeItemView>(R.id.tvSelectItem).setOnClickListener(this@SbpHomeFragment)
            findViewById<SbpHomeItemView>(R.id.tvCreateItem).setOnClickListener(this@SbpHomeFragment)
            findViewById<SbpHomeItemView>(R.id.tvPatroItem).setOnClickListener(this@SbpHomeFragment)
            findViewById<SbpHomeItemView>(R.id.tvXunJianItem).setOnClickListener(this@SbpHomeFragment)
            findViewById<RelativeLayout>(R.id.rlDynamic).setOnClickListener(this@SbpHomeFragment)
            findViewById<RelativeLayout>(R.id.rlDymaicOneView).setOnClickListener(this@SbpHomeFragment)
            findViewById<RelativeLayout>(R.id.rlDymaicTwoView).setOnClickListener(this@SbpHomeFragment)
            findViewById<RelativeLayout>(R.id.rlDymaicThreeView).setOnClickListener(this@SbpHomeFragment)
        }
    }
    internal fun setDataNumView(it: Int) {
        // Example: a count of 5 gives the label with "(5)" appended; zero or a negative count
        // shows the bare label.
        val text = if (it > 0) "待办事项($it)" else "待办事项"
        view?.findViewById<TextView>(R.id.tvTitleFlag)?.text = text
    }
    /**
     * Redraws every section from the current fields in a fixed order: project, tasks, apps, unread
     * dot and notices. Last, it shows the home list when it has entries and the empty text when it
     * has none.
     */
    override fun refreshData(delayToLoadData: Long) {
        refreshProjects()
        refreshTask()
        refreshApps()
        refreshMessageStatus()
        refreshDymaic()

        if(homeList.size>0){    //首页列表display
            view?.findViewById<RecyclerView>(R.id.recyList)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tvEmptyView)?.visibility = View.GONE
        }else{
            view?.findViewById<RecyclerView>(R.id.recyList)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tvEmptyView)?.visibility = View.VISIBLE
        }
    }

    /**
     * For lists of one to three entries, shows one row per notice and fills the rows in list
     * order; an empty list hides all three rows and shows the empty text.
     */
    private fun refreshDymaic() {
        if(noticeList.size>0){
            val size = noticeList.size
            view?.findViewById<LinearLayout>(R.id.llDymaicView)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tvDymaicEmptyView)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.rlDymaicOneView)?.visibility = View.VISIBLE

            when (size){
                1->{
                    view?.findViewById<RelativeLayout>(R.id.rlDymaicTwoView)?.visibility = View.GONE
                    view?.findViewById<RelativeLayout>(R.id.rlDymaicThreeView)?.visibility = View.GONE
                    val entity = noticeList[0]
                    val textView = view?.findViewById<TextView>(R.id.tvDymaicTxtOne)
                    val textTime = view?.findViewById<TextView>(R.id.tvTimeOne)
                    setTextView(entity,textView,textTime)
                }
                2->{
                    view?.findViewById<RelativeLayout>(R.id.rlDymaicTwoView)?.visibility = View.VISIBLE
                    view?.findViewById<RelativeLayout>(R.id.rlDymaicThreeView)?.visibility = View.GONE
                    val entity = noticeList[0]
                    val textView = view?.findViewById<TextView>(R.id.tvDymaicTxtOne)
                    val textTime = view?.findViewById<TextView>(R.id.tvTimeOne)
                    setTextView(entity,textView,textTime)
                    val entity1 = noticeList[1]
                    val textView1 = view?.findViewById<TextView>(R.id.tvDymaicTxtTwo)
                    val textTime1 = view?.findViewById<TextView>(R.id.tvTimeTwo)
                    setTextView(entity1,textView1,textTime1)
                }
                3->{
                    view?.findViewById<RelativeLayout>(R.id.rlDymaicTwoView)?.visibility = View.VISIBLE
                    view?.findViewById<RelativeLayout>(R.id.rlDymaicThreeView)?.visibility = View.VISIBLE
                    val entity = noticeList[0]
                    val textView = view?.findViewById<TextView>(R.id.tvDymaicTxtOne)
                    val textTime = view?.findViewById<TextView>(R.id.tvTimeOne)
                    setTextView(entity,textView,textTime)
                    val entity1 = noticeList[1]
                    val textView1 = view?.findViewById<TextView>(R.id.tvDymaicTxtTwo)
                    val textTime1 = view?.findViewById<TextView>(R.id.tvTimeTwo)
                    setTextView(entity1,textView1,textTime1)
                    val entity2 = noticeList[2]
                    val textView2 = view?.findViewById<TextView>(R.id.tvDymaicTxtThree)
                    val textTime2 = view?.findViewById<TextView>(R.id.tvTimeThree)
                    setTextView(entity2,textView2,textTime2)
                }
            }
        }else{
            view?.findViewById<TextView>(R.id.tvDymaicEmptyView)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.rlDymaicOneView)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.rlDymaicTwoView)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.rlDymaicThreeView)?.visibility = View.GONE
        }
    }

    /**
     * Prefixes the title with a bracketed label chosen by noticeType: 1, 2 and 3 each pick their
     * own label, and any other value keeps the default, which is the same as type 1. The date
     * comes from createdAt through formatDateYMDDot.
     */
    private fun setTextView(entity: NoticePageBean, textView: TextView?, textTime: TextView?) {
        var contentType = "通知"
        when (entity.noticeType) {
            1 -> contentType = "通知"
            2 -> contentType = "制度"
            3 -> contentType = "知识"
        }
        textView?.text = "[${contentType}]${entity.title}"
        textTime?.text = TimeUtil.formatDateYMDDot(entity.createdAt)
    }

    /**
     * Picks the project to show. With no projects, the page shows the error state and the
     * remembered id is cleared. One project is used with no dropdown arrow. With several, the
     * remembered id wins, then the default project; if neither matches, the id is reset and the
     * error page is shown before any switch.
     */
    private fun refreshProjects() {
        when {
            projectList.isEmpty() -> {
                // Integer.MIN_VALUE marks that no project is current, so whatever project comes
                // next differs from it and switchProject will run.
                Config.lastProjectId = Integer.MIN_VALUE
                rootView.showError(true)
            }
            projectList.size == 1 -> {
                val projectBean = projectList.first()

                view?.findViewById<QMUIAlphaTextView>(R.id.tvProject)
                    ?.text = projectBean.projectName
                view?.findViewById<QMUIAlphaTextView>(R.id.tvProject)?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                switchProject(projectBean)
            }
            else -> {
                // Example: with lastProjectId 7 and projects 3 and 7, project 7 is kept; if 7 is
                // gone, the project for which isDefault() holds is used.
                val projectBean =
                    projectList.find { it.projectId == Config.lastProjectId } ?: projectList.find { it.isDefault() }
                    ?: run {
                        Config.lastProjectId =
                            Integer.MIN_VALUE

                        rootView.showError(true)
                        return
                    }
                view?.findViewById<QMUIAlphaTextView>(R.id.tvProject)
                    ?.text = projectBean.projectName
                view?.findViewById<QMUIAlphaTextView>(R.id.tvProject)
                    ?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, projectMoreDrawable, null)

                switchProject(projectBean)
            }
        }
    }

    /**
     * Returning early when the id already equals Config.lastProjectId lets refresh passes call
     * this freely: after a successful switch the stored id matches, so a later refreshProjects
     * pass does not send the request again.
     */
    private fun switchProject(projectBean: SbpProject) {
        if (projectBean.projectId == Config.lastProjectId) return

        switchDialog.show()
        // The LiveData is observed with this fragment as owner, so the callback stops when the
        // fragment is destroyed; states other than Failure and Success are ignored.
        sbpVm.switchProject(projectBean.projectId)
            .observe(this@SbpHomeFragment, Observer { result ->
                when (result.state) {
                    ResourceState.Failure -> {
                        // Only failure closes the dialog here; on success it stays up through the
                        // reload.
                        switchDialog.close()
                    }
                    ResourceState.Success -> {
                        // Config is updated before reloading, so the reload sees the new project
                        // as current.
                        Config.lastProjectId = projectBean.projectId
                        Config.lastProjectName = projectBean.projectName
                        rootView.reLoadData(true, false)
                        // Subscribers are told through a plain string; this fragment's own
                        // clearCart also receives it but acts only on "work_flag".
                        EventBus.getDefault().post("switchProject")
                    }
                }
            })
    }

    private fun refreshTask() {
        val bean = entrance
        if (bean == null) {
            view?.findViewById<LinearLayout>(R.id.llTask)?.visibility = View.GONE
            return
        }

        // The ticket shortcuts show when tickets is null or when its show() returns true; the
        // patrol and inspect entries each follow their own show().
        view?.findViewById<SbpHomeItemView>(R.id.tvSelectItem)?.visibility =
            if (bean.tickets?.let { bean.tickets.show() } ?: true) View.VISIBLE else View.GONE
        view?.findViewById<SbpHomeItemView>(R.id.tvCreateItem)?.visibility =
            if (bean.tickets?.let { bean.tickets.show() } ?: true) View.VISIBLE else View.GONE
        view?.findViewById<SbpHomeItemView>(R.id.ivPatrolling)?.visibility =
            if (bean.patrol.show()) View.VISIBLE else View.GONE
        view?.findViewById<SbpHomeItemView>(R.id.ivEquipment)?.visibility =
            if (bean.inspect.show()) View.VISIBLE else View.GONE
        view?.findViewById<SbpHomeItemView>(R.id.tvPatroItem)?.visibility =
            if (bean.patrol.show()) View.VISIBLE else View.GONE
        // This item becomes INVISIBLE rather than GONE, so it keeps its quarter of the row when
        // hidden.
        view?.findViewById<SbpHomeItemView>(R.id.tvXunJianItem)?.visibility =
            if (bean.inspect.show()) View.VISIBLE else View.INVISIBLE

        // One LayoutParams object, set to a quarter of the screen width, is assigned to all four
        // items, so they share it; on a 1080 px wide screen each item is 270 px.
        val layoutParams = view?.findViewById<SbpHomeItemView>(R.id.tvSelectItem)?.layoutParams

        layoutParams?.width = ScreenUtils.getScreenWidth() / 4
        view?.findViewById<SbpHomeItemView>(R.id.tvSelectItem)?.layoutParams = layoutParams
        view?.findViewById<SbpHomeItemView>(R.id.tvCreateItem)?.layoutParams = layoutParams
        view?.findViewById<SbpHomeItemView>(R.id.tvPatroItem)?.layoutParams = layoutParams
        view?.findViewById<SbpHomeItemView>(R.id.tvXunJianItem)?.layoutParams = layoutParams

        val layoutParams1 = view?.findViewById<View>(R.id.viewTaskPlaceholder)?.layoutParams
        (layoutParams1 as LinearLayout.LayoutParams).apply {
            weight = if (bean.patrol.show() && bean.inspect.show()) {
                2F
            } else {
                3F
            }

        }

        view?.findViewById<View>(R.id.viewTaskPlaceholder)?.layoutParams = layoutParams1
    }

    /**
     * The app refresh runs on GlobalScope's default dispatcher, not on the main thread, and is not
     * stored in loadJob, so onStop does not cancel it.
     */
    private fun refreshApps(): Job = GlobalScope.launch { RefreshAppsAction(this@SbpHomeFragment).refresh(this) }

    private fun refreshUnDealNum() {
        // Sets the badge on the patrol shortcut; a null count shows as 0.
        sbpVm.fetchUnDealNum()
            .observe(this@SbpHomeFragment, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        view?.findViewById<SbpHomeItemView>(R.id.ivPatrolling)
                            ?.setTipsCount(it.data ?: 0)
                    }
                }
            })
    }

    private fun refreshInspectTodoNum() {
        // Same pattern as above, for the inspection shortcut.
        sbpVm.fetchInspectTodoNum()
            .observe(this@SbpHomeFragment, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        view?.findViewById<SbpHomeItemView>(R.id.ivEquipment)
                            ?.setTipsCount(it.data ?: 0)
                    }
                }
            })
    }

    private fun refreshTasksCount() {
        sbpVm.fetchTasksCount()
            .observe(this@SbpHomeFragment, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        // The to-do and copy badges both come from one response; null data leaves
                        // both badges unchanged.
                        it.data?.let { data ->
                            view?.findViewById<SbpHomeItemView>(R.id.ivToDo)?.setTipsCount(data.todoNum)
                            view?.findViewById<SbpHomeItemView>(R.id.ivCopy)?.setTipsCount(data.ccNum)
                        }
                    }
                }
            })
    }

    private fun refreshMessageStatus() {
        // Does nothing until the content view is shown; after that, the red dot follows
        // PushUtils.hasUnRead().
        if (rootView.contentViewShowed) {
            view?.findViewById<QMUIRadiusImageView2>(R.id.ivMessageStatus)?.visibility =
                if (PushUtils.hasUnRead()) View.VISIBLE else View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The notice rows index noticeList directly; refreshDymaic makes row n visible only
            // when the list has at least n entries.
            R.id.rlDymaicTwoView ->  setWebView(noticeList[1])
            R.id.rlDymaicThreeView ->  setWebView(noticeList[2])
            R.id.rlDymaicOneView ->  setWebView(noticeList[0])
            R.id.rlDynamic -> {
                SbpDynamicAct.lunch(requireContext())
            }
            R.id.ivSearch -> {
                HomeSearchAty.lunch(requireContext())
            }
            R.id.tvPatroItem -> {
                SbpPatrolAty.lunch(requireContext())
            }
            R.id.ivNfc -> {
                BluetoothAty.lunch(v.context)
            }
            R.id.tvXunJianItem -> {
                SbpInspectAty.lunch(requireContext())
            }
            R.id.ivMessage -> {
                SbpMessageCenterAty.lunch(requireContext())
            }
            R.id.tvSelectItem -> {
                SbpToDoAty.lunch(requireContext())
            }
            R.id.tvCreateItem -> {
                // A new order starts with empty strings and with taskId and operation both 0.
                SbpOrderTypeActivity.lunch(requireActivity(), "", "", "", "", taskId = 0, operation = 0)
            }
            R.id.tvProject -> {
                // Any dialog left under the same tag is removed synchronously first, so only one
                // switch dialog exists; commitNowAllowingStateLoss also goes through after the
                // activity state is saved.
                val activity = requireActivity()
                val tag = SwitchProjectDialog::class.java.simpleName
                val preFragment = activity.supportFragmentManager.findFragmentByTag(tag)
                (preFragment as? SwitchProjectDialog)?.apply {
                    activity.supportFragmentManager.beginTransaction()
                        .remove(this)
                        .commitNowAllowingStateLoss()
                }
                activity.supportFragmentManager.let { fm ->
                    SwitchProjectDialog().apply {
                        // The chosen project goes to switchProject, which does nothing when the
                        // current project is picked again.
                        listener = { switchProject(it) }
                    }.show(fm, tag, projectList)
                }
            }
            R.id.ivPatrolling -> {
                SbpPatrolAty.lunch(requireContext())
            }
            R.id.ivSend -> {
                SbpSendAty.lunch(requireContext())
            }
            R.id.ivHandling -> {
                SbpHandleAty.lunch(requireContext())
            }
            R.id.ivToDo -> {  //待办事项
                SbpToDoAty.lunch(requireContext())
            }
            R.id.ivEquipment -> {
                SbpInspectAty.lunch(requireContext())
            }
            R.id.ivCopy -> {
                SbpCopyAty.lunch(requireContext())
            }
        }
    }

    private fun setWebView(bean: NoticePageBean) {
        // Opens the notice content in the routed web page; does nothing when the fragment has no
        // context.
        context?.let {
            ARouterUtil.getARouter().build("/web/WebViewActivity")
                .withSerializable("web_param", WebParam(null, bean.content, title = "动态详情", showBack = true, sbpTitle = bean.title, sbpTimer = TimeUtil.formatDateYMDMDot(bean.createdAt)))
                .navigation(it)
        }
    }

    override fun aliPushNotify(type: Int) {
        // Push callbacks that arrive before the content view is shown are dropped; the dot is set
        // on the next refreshData pass instead.
        if (!rootView.contentViewShowed) return
        refreshMessageStatus()
    }

    /**
     * Receives every String posted on the default EventBus, on the main thread, but only
     * "work_flag" triggers anything: stored offline check-ins are uploaded when the network is up
     * and the table is not empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearCart(evt: String) {
        when (evt) {
            "work_flag" -> {
                val patrolCheckInList = SbpDb.get().signUpDao().getAll()
                val allStr = patrolCheckInList.toString()
                Logger.d("===========event$evt===$allStr====${AppUtils.isNetworkConnected(requireContext())}")
                if (AppUtils.isNetworkConnected(requireContext()) && patrolCheckInList.isNotEmpty()) {
                    uploadData()
                }
            }
        }
    }
    /**
     * Blocks a second upload while one is running; it is reset when a photo fails, when the
     * request body is null, or when the server answers.
     */
    private var offlineUploading = false
    private fun uploadData() {   //1先处理离线保存的照片2/再发送请求
        if (offlineUploading) return
        offlineUploading = true
        val patrolCheckInList = SbpDb.get().signUpDao().getAll()

        val tasksList = mutableListOf<Tasks>()
        // pending starts at 1 as a hold for the loop itself. Each photo adds one, each photo
        // callback removes one, and the decrement after the loop releases the hold. So submit can
        // run only after the loop has finished and submit is assigned. Example: two photos raise
        // it to 3, the release brings it to 2, and the second callback to finish brings it to 0
        // and submits.
        var pending = 1
        // Set by any photo callback that gets an empty url; submit then sends nothing and keeps
        // the local rows for a later attempt.
        var failed = false
        lateinit var submit: Runnable
        patrolCheckInList?.forEach {
            val listDb = it.listSrt
            val jsonObject = JSONObject(listDb)
            val bean = gson.fromJson<PatrolCheckInBean>(jsonObject.toString(), object : TypeToken<PatrolCheckInBean>() {}.type)
            // Each stored row becomes its own Tasks holding a single check-in entry.
            val photo = bean.scenePhoto
            //有图片先处理图片再处理表格
            if(!photo.isNullOrEmpty()){
                val taskId = it.taskId
                // The callback runs later, on the main thread. The submit below runs only after
                // every photo callback has returned, and not at all if an upload failed.
                pending++
                uploadImg(photo) { url ->
                    val checkInDTOS = mutableListOf<CheckInDTOs>()
                    checkInDTOS.add(CheckInDTOs(bean.pointId.toString(), url, bean.content.toString(), bean.type.toString(), bean.nfcCode.toString(), bean.signTime.toString()))
                    // Photo entries join tasksList as their uploads finish, so their order can
                    // differ from the order of the rows; entries without a photo are added during
                    // the loop.
                    tasksList.add(Tasks(taskId, checkInDTOS))
                    if (url.isEmpty()) failed = true
                    if (--pending == 0) submit.run()
                }
            }else{
                //不处理图片了
                val checkInDTOS= mutableListOf<CheckInDTOs>()
                checkInDTOS.add(CheckInDTOs(bean.pointId.toString(),bean.scenePhoto.toString(),bean.content.toString(),bean.type.toString(),bean.nfcCode.toString(),bean.signTime.toString()))
                tasksList.add(Tasks(it.taskId,checkInDTOS))
            }
        }
        //等待图片上传后再提交
        submit = object : Runnable {
            override fun run() {
                if (failed) {
                    // After any failed photo nothing is sent, and the rows stay in the table.
                    offlineUploading = false
                    return
                }
                val builder = LocalPatrolCheckBe(tasksList)
                val tasks = builder.tasks
                // When the tasks list or the request body is null, no request is made and only the
                // guard is cleared.
                val requestBody: RequestBody? = tasks?.toRequestBody()
                if(requestBody!=null){
                    sbpVmPatrol.patrolOfflineCheckIn(requestBody).observe(this@SbpHomeFragment, Observer {
                        // Either final state ends the upload. Only a success whose data passes
                        // result() deletes every stored row, so a rejected batch is sent again on
                        // the next "work_flag".
                        if (it?.state == ResourceState.Success || it?.state == ResourceState.Failure) offlineUploading = false
                        if (it?.state == ResourceState.Success && it.data.result()) {
                            SbpDb.get().signUpDao().deleteAll()
                        }
                    })  //发送给服务端
                } else offlineUploading = false
            }
        }
        // Releases the hold; with no photo records, pending reaches 0 here and the batch is
        // submitted at once.
        if (--pending == 0) submit.run()
    }
    /**
     * Uploads one photo through uploadAndWaterMark and passes the resulting url to listener on the
     * main thread.
     */
    private fun uploadImg(imgPath: String, listener: (String) -> Unit) {  //先处理图片  回图片的url

        var imgUrl = ""

        // Runs on the main thread and starts immediately when called from it; the upload call
        // needs the fragment attached, since requireContext throws otherwise.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val (isSuccess,url)= uploadAndWaterMark(listOf(imgPath),requireContext(),sbpVm,this@SbpHomeFragment)
            // The listener runs once: with the url, or with an empty string when the upload failed.
            imgUrl =url
            // A failed upload replaces whatever url came back with an empty string, which
            // uploadData counts as a failure.
            if(!isSuccess){
                imgUrl =""
            }
            listener(imgUrl)
        }
    }

}

/*
 * Shows the route points of one patrol task under four tabs (waiting, checked, exception, total)
 * and signs the user in at those points by NFC tag, BLE card reader, photo or QR scan. Route data
 * comes from `SbpPatrolVm` when online, or from the cached route row for `taskId` when offline.
 * Every sign-in goes through `checkIn`. When online, `checkIn` first flushes stored offline
 * sign-ins through `uploadData` and then sends the request. When offline, `localSign` updates the
 * lists in memory, rewrites the cache and stores the sign-in for a later upload. Results from the
 * photo and scanner screens come back through `onActivityResult`. Listeners registered in `setup`
 * and `initListener` are removed again in `onDestroy`.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.connector.qrCode.ScanCodeActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.PatrolRouteAdapter
import cn.welverex.sbp.bean.home.patrol.CheckInBean
import cn.welverex.sbp.bean.home.patrol.CheckInDTOs
import cn.welverex.sbp.bean.home.patrol.JumpPatrolTaskBean
import cn.welverex.sbp.bean.home.patrol.LocalPatrolCheckBe
import cn.welverex.sbp.bean.home.patrol.Patrol
import cn.welverex.sbp.bean.home.patrol.PatrolCheckInBean
import cn.welverex.sbp.bean.home.patrol.PatrolPageBean
import cn.welverex.sbp.bean.home.patrol.SbpPatrolJumpReason
import cn.welverex.sbp.bean.home.patrol.SbpPatrolTaskRouterList
import cn.welverex.sbp.bean.home.patrol.Tasks
import cn.welverex.sbp.ble.blemanager.BleManager
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.toRequestBody
import cn.welverex.sbp.data.OfflinePatrolInfo
import cn.welverex.sbp.data.PatroListEntity
import cn.welverex.sbp.data.PatrolDetailEntity
import cn.welverex.sbp.data.PatrolRouterEntity
import cn.welverex.sbp.data.SbpDb
import cn.welverex.sbp.data.SignUpEntity
import cn.welverex.sbp.dialog.BleNfcDisConnectDialog
import cn.welverex.sbp.dialog.BleSearchDialog
import cn.welverex.sbp.dialog.JumpPatrolDialog
import cn.welverex.sbp.dialog.NfcDialog
import cn.welverex.sbp.dialog.NfcDialog2
import cn.welverex.sbp.nfc.NdefMessageParser
import cn.welverex.sbp.nfc.NfcUtil
import cn.welverex.sbp.service.vm.SbpPatrolVm
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.widget.AutoSignInButton
import cn.welverex.sbp.ui.widget.HeaderTimerTaskView
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.utils.AutoCheckInStatus
import cn.welverex.sbp.utils.BleUtil
import cn.welverex.sbp.utils.CheckInStatus
import cn.welverex.sbp.utils.DesUtils
import cn.welverex.sbp.utils.ReadCardDataListener
import cn.welverex.sbp.utils.initSbpLayout
import cn.welverex.sbp.utils.playCheckInFailAudio
import cn.welverex.sbp.utils.playCheckInSuccessAudio
import cn.welverex.sbp.utils.result
import cn.welverex.sbp.utils.uploadAndWaterMark

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * `taskId` keys every database lookup and request made here. Request beans parse it with
 * `toIntOrNull`, so a non-numeric id is sent as 0. `refreshListener` is called with true when the
 * start-patrol button is tapped.
 */
class PatrolRouteFragment(var taskId: String = "", private val refreshListener: (Boolean) -> Unit = {}, private val toBleRefreshListener: (Boolean) -> Unit = {}) : LateInitFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page the system rebuilds gets its task id back from the saved state.
        savedInstanceState?.getString("task_id")?.let { taskId = it }
    }

    // Written under the same "task_id" key that `onCreate` reads back, so a rebuilt fragment keeps
    // its task.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("task_id", taskId)
    }
    private var uploadJob: Job? = null
    // Path of the most recent photo. Adapter-started check-ins reset it to empty, and a successful
    // sign-in in `handleSignIn` clears it. `qrCodeReceiverCheckIn` sends it as the scene photo.
    internal var mContentImgPath = ""
    private var headerView: HeaderTimerTaskView? = null
    private var emptyView: ViewGroup? = null
    // Built on first access. `initListener` touches it first when it installs the card listener,
    // and the same instance is then used for manual NFC reads and for dismissal in
    // `resolveIntentNfcData`.
    internal val nfcDialog2: NfcDialog2 by lazy(InstallNfcDialog(this))
    // Created once on first access, so every `show` call in `tryConnectDeviceAndStartCheckIn`
    // reuses the same dialog instance.
    private val bleSearchDialog: BleSearchDialog by lazy {
        BleSearchDialog.openBleDialog(requireActivity())
    }
    // Replaced by a new main-thread scope on each `tryConnectDeviceAndStartCheckIn` call.
    internal var autoCheckInCoroutineScope: CoroutineScope? = null
    var showDisconnectDialogCoroutineScope: CoroutineScope? = null
    // Relaunches the hosting activity with SINGLE_TOP. A tag scanned while this screen is in front
    // is therefore delivered to the running activity instead of starting a new one. `onResume`
    // passes it to foreground dispatch.
    internal val mPendingIntent: PendingIntent by lazy {
        PendingIntent.getActivity(requireActivity(), 0,
                Intent(requireActivity(), requireActivity().javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)
    }
    // Lazy and bound through `requireView`, so the first access has to happen after the view
    // exists. `initAdapter`, run from `initView`, is the first caller.
    internal val mRouterListAdapter: PatrolRouteAdapter by lazy {
        PatrolRouteAdapter(taskId).apply {
            setHeaderAndEmpty(true)
            bindToRecyclerView(requireView().findViewById(R.id.rcvRouterList))
        }
    }
    var searchBleNfcDialog: NfcDialog? = null
    internal var mNfc: NfcAdapter? = null
    // Set when the user taps the auto sign-in button. While it is set, `showData` starts the NFC
    // patrol even if auto check-in is not yet OPENED. Tag intents go to `resolveIntentNfcData`
    // only when it is set and auto check-in is OPENED.
    var mNfcClickFlag = false
    // Current route lists for the task. `loadData` replaces them and `localSign` edits them in
    // place. `showPatrolRouterList` renders whichever list the chosen tab names.
    var mPatrolData: SbpPatrolTaskRouterList? = null
    // True while the manual NFC dialog opened by `toCheckIn` is waiting for a card, so tag intents
    // go to that dialog. `showData` skips the automatic NFC start while it is set, then resets it
    // to false after each render.
    var mNfcManualFlag = false
    private val sbpCreateVm: SbpVm by lazy { Config.createSbpVm(this) }
    // Used only for the photo uploads in `uploadImg`. `sbpCreateVm` serves `requetNewWork` and
    // `requestDetail`, and `sbpVm` serves the patrol requests.
    internal val sbpNewVm: SbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
    internal val sbpVm: SbpPatrolVm by lazy { ViewModelProviders.of(this).get(SbpPatrolVm::class.java) }
    val gson: Gson = Gson()
    // Raw text of the last QR scan. It is kept so the QR check-in can still be sent after the
    // photo screen returns with TAKE_PICTURE.
    private var scanCodeInfo: String? = ""
    // Only one offline batch is sent at a time. Later callers only append their follow-up send to
    // `afterOfflineUpload`, and those sends run once the batch in flight gets a Success or Failure
    // answer.
    private var offlineUploading = false
    private val afterOfflineUpload = ArrayList<() -> Unit>()
    // A check-in the server answered with type 1 while it had no photo. The TAKE_PICTURE result
    // sends it again with the photo path. The offline QR path sets it to null so that result falls
    // back to the QR check-in instead.
    private var photoRetryCheckIn: PatrolCheckInBean? = null

    // Selected tab: 0 waiting, 1 checked, 2 exception, 3 total. Reloads and offline sign-ins
    // render this tab again rather than jumping back to the first one.
    private var tabIndex = 0
    // The pairs are in the same order as the tab indexes of `showPatrolRouterList`, so
    // `selectPatrolTask` can highlight a tab by its position in this list.
    private val patrolBottomView: List<Pair<View, View>> by lazy {
        mutableListOf(
                Pair(requireView().findViewById<TextView>(R.id.tvWaitingCount),
                        requireView().findViewById<TextView>(R.id.tvWaitingTitle)),
                Pair(requireView().findViewById<TextView>(R.id.tvCheckedCount),
                        requireView().findViewById<TextView>(R.id.tvCheckedTitle)),
                Pair(requireView().findViewById<TextView>(R.id.tvExceptionCount),
                        requireView().findViewById<TextView>(R.id.tvExceptionTitle)),
                Pair(requireView().findViewById<TextView>(R.id.tvTotalCount),
                        requireView().findViewById<TextView>(R.id.tvTotalTitle))
        )
    }
    // Installed on `PatrolDetailAty` by `loadData`, it receives the tag intents the activity gets.
    // The first branch handles auto check-in started by the button. Otherwise the manual dialog
    // takes the intent whenever `mNfcManualFlag` is set. With neither condition true, the intent
    // is dropped.
    private val mOnReceiverIntentDataListener = object : PatrolDetailAty.OnReceiverIntentDataListener {
        override fun resolveIntentData(intent: Intent?) {
            when {
                //自动签到启动&&false =手动
                AutoCheckInStatus.checkInStatus == CheckInStatus.OPENED && mNfcClickFlag -> {
                    resolveIntentNfcData(intent)
                }

                nfcDialog2.let {
                    true
                } && mNfcManualFlag -> nfcDialog2.resolveIntentData(intent)
            }

        }

    }

    // A card read through the manual dialog checks in at the dialog's own `pointId` with the
    // NFC_BLE method.
    private val mOnLoadNfcCardDataListener = object : NfcDialog2.OnLoadNfcCardDataListener {
        override fun loadNfcCard(data: String) {
            checkIn(data, "", nfcDialog2.pointId, "", CheckInMethod.NFC_BLE)
        }
    }
    private val mReadCardDataListener: ReadCardDataListener = object : ReadCardDataListener {
        // The `data` argument is not read. The card number comes from `BleUtil.readCardNumber`,
        // and the check-in targets the adapter's start point. If either value is null, nothing is
        // sent.
        override fun receiverData(data: String) {
            BleUtil.readCardNumber?.let {
                val id = mRouterListAdapter.getStartSbpPoint()?.pointId ?: return@let
                checkIn(it, "", id, "", CheckInMethod.BLE)
            }

        }

    }
    private val mBleEnableListener = object : BleManager.BleEnableListener {
        // Turning Bluetooth off stops the auto sign-in patrol on the button.
        override fun enable(enabled: Boolean) {
            if (!enabled) {
                stopCheckInUI()
            }
        }

    }
    private val mConnectBleStatus: BleManager.ConnectionStatusListener = object : BleManager.ConnectionStatusListener {
        // Auto check-in resumes after a reconnect only when both auto sign-in settings in `Config`
        // allow it.
        override fun connected() {
            if (!Config.autoSignIn.isOpenAutoSignInBle || !Config.autoSignIn.allowOpenAutoSignIn) return
            tryConnectDeviceAndStartCheckIn()
        }

        // If the context is not a `PatrolDetailAty`, the safe cast gives null, `null == false` is
        // false, and no dialog is shown. The dialog appears only when that activity reports
        // `isVisible` as false.
        override fun disconnected() {
            stopCheckInUI()
            if ((context as? PatrolDetailAty)?.isVisible == false) {
                showDisConnectDialog()
            }
        }

    }

    override fun getLayoutId() = R.layout.sbp_fragment_patrol_route

    private val mOnCheckInClickListener = object : PatrolRouteAdapter.OnCheckInClickListener {
        override fun checkIn(signType: Int, pointId: Int, item: Patrol) {
            // Clearing the path first keeps a photo taken for an earlier point from being attached
            // to this point.
            mContentImgPath = ""
            toCheckIn(signType, pointId, item)
        }

    }

    // Foreground dispatch is turned on only when the device has an NFC adapter and it is enabled.
    // The null filters and tech lists let every tag type reach the activity.
    override fun onResume() {
        super.onResume()
        if (null != mNfc) {
            if (mNfc?.isEnabled == true) {
                mNfc?.enableForegroundDispatch(requireActivity(), mPendingIntent, null, null)
            }

        }
    }

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }

    // Joins the text of every record in the first NDEF message into one code. The check-in is sent
    // only when the first waiting point exists and has signType 1, and `launchWhenResumed` delays
    // it until the fragment is resumed. If `nfcDialog2` is showing, it is dismissed whether or not
    // a message was found. A null intent does nothing.
    fun resolveIntentNfcData(intent: Intent?) {
        intent?.let {
            val ndefMessages = NfcUtil.getNdefMsg(intent)
            val stringBuilder = StringBuilder()
            if (ndefMessages == null) {
                toast("非NFC启动")
            } else {
                NdefMessageParser
                        .parse(ndefMessages[0])
                        .forEach { stringBuilder.append(it.viewText) }
                nfcDialog2.cardRead = true

                mPatrolData?.waitingPatrolList?.getOrNull(0)?.let {
                    if (it.signType == 1) {
                        lifecycleScope.launchWhenResumed {
                            checkIn(stringBuilder.toString(), "", it.pointId, "", CheckInMethod.NFC_BLE)
                        }
                    }
                }
            }
            if (nfcDialog2.isHidden.not())
                nfcDialog2.dismiss()
        }
    }

    // The cache is used only when the network is down and a route row exists for `taskId`. When
    // offline without a cached row, the network request is still made. Loading states are ignored,
    // and a Success without data shows the error layout.
    override fun loadData() {
        // The BLE service is bound only while Bluetooth is enabled.
        BleUtil.apply { if (isBleEnable())bindService(requireActivity()) }
        (activity as? PatrolDetailAty)?.onReceiverIntentDataListener = mOnReceiverIntentDataListener
        // `batteryHealth` is the cached route row for this task, or null when none has been
        // stored.
        val batteryHealth: PatrolRouterEntity? = SbpDb.get().patrolRouterDao().getById(taskId)
        Logger.d("===============jsonObject" + batteryHealth)
        if (!AppUtils.isNetworkConnected(requireContext()) && null != batteryHealth) {
            Logger.d("===============json" + batteryHealth.listSrt)
            val jsonObject = JSONObject(batteryHealth.listSrt)
            // The stored JSON text goes through `JSONObject` and back to a string before Gson maps
            // it to the route list type.
            val fromJson: SbpPatrolTaskRouterList = gson.fromJson(jsonObject.toString(), object : TypeToken<SbpPatrolTaskRouterList?>() {}.type)
            rootView.showContent()
            mPatrolData = fromJson
            showPatrolRouterList(tabIndex)
        } else {
            //请求巡更详情
            sbpVm.patrolTaskRouteList(taskId).observe(this, Observer { resource ->
                when (resource.state) {
                    ResourceState.Success -> {
                        if (resource.data == null) {
                            rootView.showError()
                        } else {
                            rootView.showContent()
                            //回显数据
                            resource.data?.let {
                                mPatrolData = it
                                showPatrolRouterList(tabIndex)
                            }
                        }
                    }
                    ResourceState.Failure -> rootView.showError()
                    else -> {
                    }
                }
            })
        }
    }

    // Each count is the size of its list. A null list shows "0".
    private fun showPatrolInfo(data: SbpPatrolTaskRouterList) {
        requireView().findViewById<TextView>(R.id.tvWaitingCount).text = data.waitingPatrolList?.size?.toString()
                ?: "0"
        requireView().findViewById<TextView>(R.id.tvCheckedCount).text = data.checkedPatrolList?.size?.toString()
                ?: "0"
        requireView().findViewById<TextView>(R.id.tvExceptionCount).text = data.exceptionPatrolList?.size?.toString()
                ?: "0"
        requireView().findViewById<TextView>(R.id.tvTotalCount).text = data.totalPatrolList?.size?.toString()
                ?: "0"
    }

    // The status thresholds decide what is visible. Example: status 3 hides the header and the
    // bottom bar and shows the start button. Status 5 shows the header and the bottom bar but
    // hides both the start button and the auto sign-in button. The adapter then gets both the
    // whole task and the list for the chosen tab.
    private fun showData(data: SbpPatrolTaskRouterList, patrolList: List<Patrol>?) {
        //只有任务开始了才显示头
        if (data.status >= 4) {
            headerView?.bind(data)
            if (headerView?.visibility != View.VISIBLE) {
                headerView?.visibility = View.VISIBLE
            }
        } else {
            headerView?.visibility = View.GONE
        }
        //只有任务签到或巡更中才显示底部四个状态
        if (data.status >= 4) {
            //自动签到按钮
            if (data.status == 4 && (data.role == 3 || data.role == 4)) {
                requireView().findViewById<AutoSignInButton>(R.id.autoSignInBtn).visibility = View.VISIBLE
                data.waitingPatrolList?.getOrNull(0)?.let { it ->
                    requireView().findViewById<AutoSignInButton>(R.id.autoSignInBtn).setCheckInStatus(it)
                } ?: kotlin.run {
                    requireView().findViewById<AutoSignInButton>(R.id.autoSignInBtn).visibility = View.GONE
                    requireView().findViewById<AutoSignInButton>(R.id.autoSignInBtn).stopAutoSignInPatrol()
                }
            } else {
                requireView().findViewById<AutoSignInButton>(R.id.autoSignInBtn).visibility = View.GONE
            }
            requireView().findViewById<LinearLayout>(R.id.llBottomStatus).visibility = View.VISIBLE
            showPatrolInfo(data)
        } else {
            requireView().findViewById<AutoSignInButton>(R.id.autoSignInBtn).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llBottomStatus).visibility = View.GONE
        }
        //任务状态为3时才显示开始巡更按钮
        if (data.status == 3) {
            requireView().findViewById<SbpBottomButton>(R.id.btnStartPatrol).visibility = View.VISIBLE
        } else {
            requireView().findViewById<SbpBottomButton>(R.id.btnStartPatrol).visibility = View.GONE
        }

        mRouterListAdapter.setPatrolData(data)
        mRouterListAdapter.setNewData(patrolList)
        if (null != mNfc) {
            //自动签到,&&nfc开启&&未手动点击
            if (mNfcManualFlag == false && mNfc?.isEnabled == true && (AutoCheckInStatus.checkInStatus == CheckInStatus.OPENED || mNfcClickFlag)) {

                AutoCheckInStatus.checkInStatus = CheckInStatus.OPENED
                requireView().findViewById<AutoSignInButton>(R.id.autoSignInBtn).startCheckInNfcPatrol()
            }

        }
        mNfcManualFlag = false
    }

    // The tab at `indexForm` gets color c1 on both its count and its title. Every other tab gets
    // c5.
    private fun selectPatrolTask(indexForm: Int) {
        patrolBottomView.forEachIndexed { index, pair ->
            val tvCount = pair.first as TextView
            val tvTitle = pair.second as TextView
            if (indexForm == index) {
                tvCount.setTextColor(ContextCompat.getColor(requireActivity(), R.color.c1))
                tvTitle.setTextColor(ContextCompat.getColor(requireActivity(), R.color.c1))
            } else {
                tvCount.setTextColor(ContextCompat.getColor(requireActivity(), R.color.c5))
                tvTitle.setTextColor(ContextCompat.getColor(requireActivity(), R.color.c5))
            }
        }
    }

    // `mNfc` is null on devices without NFC, and later code checks for that. The adapter is set up
    // before the listeners.
    override fun initView() {
        mNfc = NfcAdapter.getDefaultAdapter(requireContext())
        initAdapter()
        initListener()
    }

    // A null scan result counts as a failed check-in: the fail sound plays and the data is
    // reloaded.
    fun qrCodeReceiverCheckIn(stringExtra: String?) {
        if (stringExtra != null) {
            checkIn("", mContentImgPath, mRouterListAdapter.clickItemPointId, stringExtra, CheckInMethod.QR)
        } else {
            checkInFail()
        }
    }

    // Each method gets a type code: BLE "4", NFC_BLE "2", HAND "1" and QR "5".
    // `receiverTackPhotoImgPath` maps these codes back when it resends a check-in. All four
    // methods then follow the same path: when offline, store locally; when online, send directly,
    // or send after the stored batch if offline rows exist.
    fun checkIn(nfcCode: String, scenePhoto: String, pointId: Int?, contentQrCode: String, checkInMethod: CheckInMethod) {
        val param = PatrolCheckInBean(content = contentQrCode,
                nfcCode = nfcCode,
                pointId = pointId,
                scenePhoto = scenePhoto,
                taskId = taskId.toIntOrNull() ?: 0,
                jumpMessage = null, jumpMessageType = null, signTime = null, type = null)
        // Reads every stored offline sign-in. It is used here only to decide whether a batch
        // upload has to come first.
        val json = SbpDb.get().signUpDao().getAll()
        Logger.d("========json$json")
        when (checkInMethod) {
            CheckInMethod.BLE -> {
                param.type = "4"
                if (AppUtils.isNetworkConnected(requireContext())) {
                    // While any offline check-in is still stored, the stored batch is uploaded
                    // first and the current param is sent once the server has answered it.
                    if (json.isNotEmpty()) {
                        uploadData { BleCheckIn(param) }
                    } else BleCheckIn(param)
                } else {
                    localSign(param)
                }
            }
            CheckInMethod.NFC_BLE -> {
                param.type = "2"
                if (AppUtils.isNetworkConnected(requireContext())) {
                    if (json.isNotEmpty()) {
                        uploadData { nfcAndBleCheckIn(param) }
                    } else nfcAndBleCheckIn(param)
                } else {
                    localSign(param)
                }
            }
            CheckInMethod.HAND -> {
                param.type = "1"
                if (AppUtils.isNetworkConnected(requireContext())) {
                    if (json.isNotEmpty()) {
                        uploadData { handCheckIn(param) }
                    } else handCheckIn(param)
                } else {
                    localSign(param)
                }
            }
            CheckInMethod.QR -> {
                param.type = "5"
                if (AppUtils.isNetworkConnected(requireContext())) {
                    if (json.isNotEmpty()) {
                        uploadData { qrCodeCheckIn(param) }
                    } else qrCodeCheckIn(param)
                } else {
                    localSign(param)
                }
            }
        }
    }

    override fun setup() {
        super.setup()
        // Registers for the String events handled by `clearCart`. `onDestroy` unregisters.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearCart(evt: String) {
        if (evt == "work_flag") {
            val json = SbpDb.get().signUpDao().getAll()
            val string = json.toString()
            Logger.d("===========event" + evt + "===" + string + "====" + AppUtils.isNetworkConnected(requireContext()))
            if (AppUtils.isNetworkConnected(requireContext())) {
                if (json.isNotEmpty()) {
                    uploadData()
                }
            }
        }
    }

    // Each row becomes one `Tasks` entry. Rows without a photo are added right away, and rows with
    // a photo are added once the upload callback runs. Sending waits until both the five-second
    // delay has passed and every row has been added. Example: three rows, one with a photo. Two
    // are added at once. If the photo finishes after five seconds, the delay call finds 2 < 3 and
    // returns, and the photo callback then sends all three.
    private fun uploadData(then: (() -> Unit)? = null) {
        then?.let { afterOfflineUpload.add(it) }
        // The follow-up is queued before this check, so a caller that arrives during an upload
        // still gets its send run when that upload finishes.
        if (offlineUploading) return
        offlineUploading = true
        val json = SbpDb.get().signUpDao().getAll()
        val tasksList = ArrayList<Tasks>()
        // With no stored rows, `rowCount` is 0, and the delayed call sends an empty batch.
        val rowCount = json?.size ?: 0
        var delayPassed = false
        fun submitIfReady() {
            if (!delayPassed || tasksList.size < rowCount) return
            Logger.d("========xungengshujutasksList===$tasksList")
            val tasks = LocalPatrolCheckBe(tasks = tasksList)
            sbpVm.patrolOfflineCheckIn(tasks.toRequestBody()).observe(this, Observer { resource ->
                if (resource.state == ResourceState.Success && resource.data.result()) {
                    SbpDb.get().signUpDao().deleteAll()
                    refreshData()
                }
                // Any final answer, accepted or not, releases the guard. The queue is copied and
                // cleared before the follow-ups run, so a follow-up that queues new work does not
                // lose it to the clear.
                if (resource.state == ResourceState.Success || resource.state == ResourceState.Failure) {
                    offlineUploading = false
                    val next = afterOfflineUpload.toList()
                    afterOfflineUpload.clear()
                    next.forEach { it() }
                }
            })
        }

        json?.forEach {
            val jsonObject = JSONObject(it.listSrt)
            val fromJson: PatrolCheckInBean = gson.fromJson(jsonObject.toString(), object : TypeToken<PatrolCheckInBean>() {}.type)
            val scenePhoto = fromJson.scenePhoto

            if (!scenePhoto.isNullOrEmpty()) {
                uploadImg(scenePhoto
                ) { imgUrlTemp ->
                    fromJson.scenePhoto = imgUrlTemp
                    // A failed photo upload hands back an empty URL, so the row is still counted
                    // and sent with an empty photo.
                    tasksList.add(Tasks(it.taskId, arrayListOf(CheckInDTOs(fromJson.pointId.toString(), fromJson.scenePhoto.toString(), fromJson.content.toString(), fromJson.type.toString(), fromJson.nfcCode.toString(), fromJson.signTime.toString()))))
                    submitIfReady()
                    Unit
                }
            } else {
                tasksList.add(Tasks(it.taskId, arrayListOf(CheckInDTOs(fromJson.pointId.toString(), fromJson.scenePhoto.toString(), fromJson.content.toString(), fromJson.type.toString(), fromJson.nfcCode.toString(), fromJson.signTime.toString()))))
            }

        }
        val handler = Handler()
        // 等待图片上传后再提交离线签到数据
        handler.postDelayed({
            delayPassed = true
            submitIfReady()
        }, 5000)
    }

    private fun uploadImg(scenePhoto: String, listener: (String) -> Unit) {
        var imgUrl = ""
        // Each call replaces uploadJob, so onDestroy cancels only the last upload that was
        // launched. The listener is called once per photo: with the returned URL, or with ""
        // when the upload failed.
        uploadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            // The single photo path is uploaded with a watermark. The first value of the returned
            // pair says whether it succeeded, and the second holds the URL.
            val uploadFlag = uploadAndWaterMark(listOf(scenePhoto), requireContext(), sbpNewVm, this@PatrolRouteFragment)
            imgUrl = uploadFlag.second

            if (uploadFlag.first.not()) {
                imgUrl = ""
            }
            listener(imgUrl)
        }
    }

    // Does the server's work on the local lists. Example: waiting [A, B, C] and a check-in at B. B
    // gets status 2, a time, the operator and the local flag, and moves to checked. Waiting
    // becomes [A, C], with A set to status 1. `Config.userInfo` must be non-null here. `signTime`
    // is stamped only when a waiting point matches the check-in.
    private fun localSign(patrolCheckInBean: PatrolCheckInBean) {
        Logger.d("===========patro$patrolCheckInBean")
        val toJson = gson.toJson(patrolCheckInBean)
        Logger.d("==========json$toJson")
        val waitingPatrolList = ArrayList<Patrol>()
        val checkedPatrolList = ArrayList<Patrol>()
        mPatrolData?.waitingPatrolList?.let {
            // 第一个设为正在巡更
            var first = true
            it.forEach { patrol ->
                //如果符合匹配,则插入到已巡更列表
                if (patrol.pointId == patrolCheckInBean.pointId) {
                    patrol.status = 2
                    patrol.checkedTime = TimeUtil.formatDataAccurateMinute(System.currentTimeMillis()).toString()
                    patrol.operator = Config.userInfo!!.realname
                    patrol.signlLocalFlag = 1
                    patrolCheckInBean.signTime = TimeUtil.formatDataAccurateMinuteSecond(System.currentTimeMillis()).toString()
                    checkedPatrolList.add(patrol)
                } else {
                    if (first) {
                        patrol.status = 1
                        first = false
                    }
                    waitingPatrolList.add(patrol)
                }
            }
        }
        // The same point is marked in the total list too, so the total tab agrees with the checked
        // tab.
        mPatrolData?.totalPatrolList?.let {
            for (patrol in it) {
                if (patrol.pointId == patrolCheckInBean.pointId) {
                    patrol.status = 2
                    patrol.checkedTime = TimeUtil.formatDataAccurateMinute(System.currentTimeMillis()).toString()
                    patrol.operator = Config.userInfo!!.realname
                    patrol.signlLocalFlag = 1
                }
            }
        }
        val patrolChecked = ArrayList<Patrol>()
        mPatrolData?.checkedPatrolList?.let {
            patrolChecked.addAll(it)
        }
        //合并
        patrolChecked.addAll(checkedPatrolList)
        this.mPatrolData?.waitingPatrolList = waitingPatrolList
        this.mPatrolData?.checkedPatrolList = patrolChecked
        showPatrolRouterList(tabIndex)

        mPatrolData?.let { showPatrolInfo(it) }
        //删除数据库巡更列表
        SbpDb.get().patrolRouterDao().deleteById(taskId)
        //插入刷新过后的库：表巡更列表、签到点列表
        SbpDb.get().patrolRouterDao().insert(PatrolRouterEntity(taskId, Gson().toJson(mPatrolData)))
        SbpDb.get().signUpDao().insert(SignUpEntity("${patrolCheckInBean.pointId}", taskId, Gson().toJson(patrolCheckInBean)))

        TipManager.statusSuccessToast(requireContext(), "离线签到成功")
    }

    // The four senders differ only in the `sbpVm` endpoint they post to. Each hands the answer and
    // its own bean to `handleSignIn`, so a type-1 answer can be resent with a photo.
    private fun handCheckIn(patrolCheckInBean: PatrolCheckInBean) {
        sbpVm.patrolHandCheckIn(patrolCheckInBean.toRequestBody()).observe(this, Observer { data ->
            handleSignIn(data, patrolCheckInBean)
        })
    }

    private fun qrCodeCheckIn(patrolCheckInBean: PatrolCheckInBean) {
        sbpVm.patrolQrCodeCheckIn(patrolCheckInBean.toRequestBody()).observe(this, Observer { data ->
            handleSignIn(data, patrolCheckInBean)
        })
    }

    private fun BleCheckIn(patrolCheckInBean: PatrolCheckInBean) {
        sbpVm.patrolAutomaticCheckIn(patrolCheckInBean.toRequestBody()).observe(this, Observer { data ->
            handleSignIn(data, patrolCheckInBean)
        })
    }

    private fun nfcAndBleCheckIn(patrolCheckInBean: PatrolCheckInBean) {
        sbpVm.patrolNfcCheckIn(patrolCheckInBean.toRequestBody()).observe(this, Observer { data ->
            handleSignIn(data, patrolCheckInBean)
        })
    }

    // A Success with `flag` true, or with type 0, counts as complete. Type 1 without a photo saves
    // the bean and opens the photo screen with TAKE_PICTURE. Type 1 with a photo counts as
    // complete. Other types do nothing. Null data or a Failure plays the fail sound and reloads.
    fun handleSignIn(data: Resource<CheckInBean>, patrolCheckInBean: PatrolCheckInBean) {
        when (data.state) {
            ResourceState.Success -> {
                if (data.data == null) {
                    checkInFail()
                } else {
                    data.data?.let {
                        //不需要提交的签到点
                        if (it.flag == true || it.type == 0) {
                            requireActivity().playCheckInSuccessAudio()
                            refreshData()
                            TipManager.statusSuccessToast(requireContext(), getString(R.string.patrol_route_sign_complete))
                            mContentImgPath = ""
                            //需要提交的签到点
                        } else if (it.type == 1) {
                            // The TAKE_PICTURE result resends this check-in with the photo,
                            // by the method that started it.
                            if (patrolCheckInBean.scenePhoto.isNullOrEmpty()) {
                                photoRetryCheckIn = patrolCheckInBean
                                SignByPhotoAty.lunch(this, TAKE_PICTURE)
                            } else {
                                requireActivity().playCheckInSuccessAudio()
                                refreshData()
                                TipManager.statusSuccessToast(requireContext(), getString(R.string.patrol_route_sign_complete))
                                mContentImgPath = ""
                            }
                        }
                    }
                }
            }
            ResourceState.Failure -> {
                checkInFail()
            }
        }
    }

    // Cancels the last photo upload and the header timer. It removes the three BLE listeners added
    // in `initListener`, stops the automatic card search, and unregisters the EventBus
    // subscription made in `setup`.
    override fun onDestroy() {
        super.onDestroy()
        uploadJob?.cancel()
        headerView?.coroutineScope?.cancel()
        BleUtil.removeConnectStatusListener(mConnectBleStatus)
        BleUtil.bleManager?.removeBleEnableListener(mBleEnableListener)
        BleUtil.removeReadCardListener(mReadCardDataListener)
        BleUtil.stopAutoSearchCard()
        EventBus.getDefault().unregister(this)
    }

    // The auto sign-in button toggles. While auto check-in is OPENED, a tap stops it. Otherwise
    // the tap records the click and connects or starts. The four bottom blocks switch tabs 0 to 3,
    // in the same order as `patrolBottomView`.
    private fun initListener() {
        nfcDialog2.mOnLoadNfcCardDataListener = mOnLoadNfcCardDataListener
        BleUtil.addReadCardListener(mReadCardDataListener)
        BleUtil.bleManager?.addBleEnableListener(mBleEnableListener)
        BleUtil.addConnectStatusListener(mConnectBleStatus)
        requireView().findViewById<AutoSignInButton>(R.id.autoSignInBtn).setOnClickListener {
            if (AutoCheckInStatus.checkInStatus == CheckInStatus.OPENED) {
                stopCheckInUI()
            } else {
                mNfcClickFlag = true
                tryConnectDeviceAndStartCheckIn()
            }
        }
        requireView().findViewById<SbpBottomButton>(R.id.btnStartPatrol).clickListener = View.OnClickListener {
            refreshListener(true)
        }
        requireView().findViewById<LinearLayout>(R.id.llWaiting).setOnClickListener {
            showPatrolRouterList(0)
        }
        requireView().findViewById<LinearLayout>(R.id.llChecked).setOnClickListener {
            showPatrolRouterList(1)
        }
        requireView().findViewById<LinearLayout>(R.id.llException).setOnClickListener {
            showPatrolRouterList(2)
        }
        requireView().findViewById<LinearLayout>(R.id.llTotal).setOnClickListener {
            showPatrolRouterList(3)
        }
    }

    // An index outside 0 to 3 still updates `tabIndex` and the highlight but renders nothing. With
    // no route data loaded, only the highlight changes.
    private fun showPatrolRouterList(indexForm: Int) {
        tabIndex = indexForm
        selectPatrolTask(indexForm)
        this.mPatrolData?.let {
            when (indexForm) {
                0 -> {
                    showData(it, it.waitingPatrolList)
                    changeEmptyViewText(R.string.sbp_patrol_router_wait)
                }
                1 -> {
                    showData(it, it.checkedPatrolList)
                    changeEmptyViewText(R.string.sbp_patrol_router_checked)
                }
                2 -> {
                    showData(it, it.exceptionPatrolList)
                    changeEmptyViewText(R.string.sbp_patrol_router_check_exception)
                }
                3 -> {
                    showData(it, it.totalPatrolList)
                    changeEmptyViewText(R.string.sbp_patrol_router_total_exception)
                }
            }
        }
    }

    // If a BLE NFC device is already connected, auto check-in starts. Otherwise the search dialog
    // is shown, and a later connection calls back through `mConnectBleStatus`.
    fun tryConnectDeviceAndStartCheckIn() {
        autoCheckInCoroutineScope = CoroutineScope(Dispatchers.Main + Job())
        autoCheckInCoroutineScope!!.launch {
            if (BleUtil.isConnectBleNfcDevice()) {
                startCheckInUI()
            } else {
                // 未连接设备时弹出蓝牙搜索框
                bleSearchDialog.show(requireActivity().supportFragmentManager, BleSearchDialog.TAG)
            }
        }
    }

    // Auto check-in starts only when the button's current point has signType 1, Bluetooth is
    // enabled and the reader is connected. In any other case, a toast is shown.
    fun startCheckInUI() {
        //蓝牙连接成功
        if (requireView().findViewById<AutoSignInButton>(R.id.autoSignInBtn).signType == 1
                && BleUtil.isBleEnable() && BleUtil.isConnectBleNfcDevice()) {
            requireView().findViewById<AutoSignInButton>(R.id.autoSignInBtn).startCheckInPatrol()
        } else {
            toast("蓝牙未连接")
        }
    }

    // Any dialog already shown under the same tag is removed first, so repeated disconnects do not
    // stack dialogs.
    fun showDisConnectDialog() {
        val tag = BleNfcDisConnectDialog::class.java.simpleName
        val dialog = requireActivity().supportFragmentManager.findFragmentByTag(tag) as? BleNfcDisConnectDialog
        dialog?.let {
            val ft = requireActivity().supportFragmentManager.beginTransaction()
            ft.remove(it).commitNowAllowingStateLoss()
        }
        BleNfcDisConnectDialog().show(requireActivity().supportFragmentManager, tag)
    }

    fun stopCheckInUI() {
        requireView().findViewById<AutoSignInButton>(R.id.autoSignInBtn).stopAutoSignInPatrol()
    }

    // signType 1 opens the manual NFC dialog, but only while auto check-in is off. signType 2 with
    // `takePicture` 0 sends a hand check-in without a photo, and otherwise it opens the photo
    // screen with HAND_CODE. signType 3 opens the QR scanner. The photo and hand paths use the
    // adapter's `clickItemPointId`, not the `pointId` argument.
    fun toCheckIn(signType: Int, pointId: Int, item: Patrol?) {
        when (signType) {
            1 -> {//nfc点
                if (AutoCheckInStatus.checkInStatus == CheckInStatus.OPENED) {
                    toast("请先取消自动签到")
                } else {
                    mNfcManualFlag = true
                    nfcDialog2.show(requireActivity().supportFragmentManager, "", pointId)
                }
            }
            2 -> {//拍照点
                if (item?.takePicture == 0) {
                    checkIn("", "", mRouterListAdapter.clickItemPointId, "", CheckInMethod.HAND)
                } else {
                    SignByPhotoAty.lunch(this, HAND_CODE)
                }
            }
            3 -> {//二维码点
                ScanCodeActivity.lunchFoResult(this, QR_REQUEST_CODE)
            }
        }
    }

    // Every failed or cancelled path plays the fail sound and calls `refreshData`.
    fun checkInFail() {
        requireActivity().playCheckInFailAudio()
        refreshData()
    }

    // A jump needs the network. A point with status 3 opens the dialog without fetching reasons
    // and with a null `pointId`, and in that case confirm only dismisses the dialog. Any other
    // point fetches the reasons first. The header and the empty view are attached here, and
    // `showData` and `changeEmptyViewText` update them later.
    private fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rcvRouterList).layoutManager = LinearLayoutManager(requireActivity())
        mRouterListAdapter.onJumpClickListener = object : PatrolRouteAdapter.OnJumpClickListener {
            override fun jump(pointId: String, item: Patrol) {
                if (!AppUtils.isNetworkConnected(requireContext())) {
                    this@PatrolRouteFragment.toast("手机网络异常，暂不支持该操作")
                } else {
                    if (item?.status == 3) {
                        showJumpDialog(null, item, null)
                    } else {
                        getJumpReasonForJump(pointId, item)
                    }
                }
            }

        }
        mRouterListAdapter.onCheckInClickListener = mOnCheckInClickListener
        headerView = HeaderTimerTaskView(requireContext())
        mRouterListAdapter.addHeaderView(headerView)
        emptyView = layoutInflater.inflate(R.layout.sbp_patrol_router_list_empty_view, null) as ViewGroup
        mRouterListAdapter.emptyView = emptyView
    }

    // Observed on the activity's lifecycle. A Success without data shows nothing, and a Failure
    // goes through `checkInFail`.
    private fun getJumpReasonForJump(pointId: String, item: Patrol?) {
        sbpVm.patrolJumpReasonFetch().observe(requireActivity(), Observer { data ->
            when (data.state) {
                ResourceState.Success -> {
                    if (data.data != null) {
                        showJumpDialog(data, item, pointId)
                    }
                }
                ResourceState.Failure -> {
                    checkInFail()
                }
            }

        })
    }

    private fun showJumpDialog(data: Resource<SbpPatrolJumpReason>?, item: Patrol?, pointId: String?) {
        val dialog = JumpPatrolDialog(data?.data, item)
        dialog.onClickListener = object : JumpPatrolDialog.OnClickListener {
            override fun confirm(jumpPatrolDialog: JumpPatrolDialog, jumpType: Int, jumpMessage: String) {
                jumpPatrolDialog.dismiss()
                pointId?.let {
                    jumpPatrolTask(data?.data, jumpType, jumpMessage, it)
                }

            }
        }
        dialog.show(requireActivity().supportFragmentManager, JumpPatrolDialog.TAG)
    }

    // Nothing is sent when the reason data is null. The message fills both `content` and
    // `jumpMessage`, and a non-numeric `pointId` is sent as 0. Only a Success with a positive
    // `result()` refreshes and plays the success sound.
    private fun jumpPatrolTask(data: SbpPatrolJumpReason?, jumpType: Int, jumpMessage: String, pointId: String) {
        data?.let {
            val param = JumpPatrolTaskBean(content = jumpMessage,
                    jumpMessage = jumpMessage,
                    jumpMessageType = jumpType,
                    nfcCode = null,
                    scenePhoto = null,
                    pointId = pointId.toIntOrNull() ?: 0,
                    taskId = taskId.toIntOrNull() ?: 0)

            sbpVm.patrolJumpTask(param.toRequestBody()).observe(this, Observer { resource ->
                when (resource.state) {
                    ResourceState.Failure -> {
                        checkInFail()
                    }
                    ResourceState.Success -> {
                        if (resource.data.result()) {
                            refreshData()
                            requireActivity().playCheckInSuccessAudio()
                        } else {
                            checkInFail()
                        }
                    }
                }

            })
        }

    }

    // Sets the message of the shared empty view to match the selected tab.
    private fun changeEmptyViewText(@StringRes textRes: Int) {
        emptyView?.findViewById<TextView>(R.id.tvEmptyMes)?.text = getString(textRes)
    }

    // An empty or missing path is ignored. For TAKE_PICTURE, a saved non-QR check-in is resent by
    // its own method: type "4" → BLE, "2" → NFC_BLE, anything else → HAND. With no saved check-in,
    // or a saved type "5", the stored scan text is sent as a QR check-in with this photo.
    // HAND_CODE sends a hand check-in for the clicked point.
    fun receiverTackPhotoImgPath(type: Int, imgPath: String?) {
        if (imgPath.isNullOrEmpty()) return
        mContentImgPath = imgPath
        when (type) {
            TAKE_PICTURE -> photoRetryCheckIn?.takeIf { it.type != "5" }?.let {
                checkIn(it.nfcCode?.toString().orEmpty(), imgPath, it.pointId, it.content.orEmpty(), when (it.type) {
                    "4" -> CheckInMethod.BLE
                    "2" -> CheckInMethod.NFC_BLE
                    else -> CheckInMethod.HAND
                })
            } ?: qrCodeReceiverCheckIn(scanCodeInfo)
            HAND_CODE -> {
                checkIn("", imgPath, mRouterListAdapter.clickItemPointId, "", CheckInMethod.HAND)
            }
        }
    }

    fun cancelCheckIn() {
        checkInFail()
    }

    // Fetches one page with fixed arguments. The cached task list is replaced with the whole
    // resource serialized under the "apptab" key, and then detail and route are cached for each
    // task on that page.
    fun requetNewWork() {
        val patrolPage = sbpCreateVm.patrolPage(1, 1, 10, 4)
        patrolPage.observe(this@PatrolRouteFragment, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    resource.data?.let {
                        SbpDb.get().patrolListDao().deleteAll()
                        SbpDb.get().patrolListDao().insert(PatroListEntity("apptab", Gson().toJson(resource)))
                        requestDetail(it.list)
                    }
                }
                else -> {
                }
            }

        })
    }

    // Both tables are cleared before any request returns. Each task's row is inserted when its own
    // answer succeeds, so tasks whose requests fail are left with no cached detail or route.
    private fun requestDetail(list: List<PatrolPageBean>) {
        //删除巡更详情、巡更路线
        SbpDb.get().patrolDetailDao().deleteAll()
        SbpDb.get().patrolRouterDao().deleteAll()
        //准备详情数据
        list.forEach {
            sbpCreateVm.patrolTaskDetail(it.taskId.toString()).observe(this@PatrolRouteFragment, Observer { resource ->
                if (resource.state == ResourceState.Success) {
                    resource.data?.let { detail ->
                        SbpDb.get().patrolDetailDao().insert(PatrolDetailEntity(it.taskId.toString(), Gson().toJson(detail)))
                    }
                }
            })
            sbpVm.patrolTaskRouteList(it.taskId.toString()).observe(this, Observer { resource ->
                if (resource.state == ResourceState.Success) {
                    resource.data?.let { route ->
                        SbpDb.get().patrolRouterDao().insert(PatrolRouterEntity(it.taskId.toString(), Gson().toJson(route)))
                    }
                }
            })
        }
    }

    // A cancel from the photo screens, or from request code 11, counts as a failed check-in. Any
    // other non-OK result is ignored. Online, a scan is sent straight as a QR check-in. Offline,
    // it is decrypted, every "NO." is removed before parsing, and the code is matched against the
    // adapter's currently shown points.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_CANCELED && (requestCode == 11 || requestCode == HAND_CODE || requestCode == TAKE_PICTURE)) {
                cancelCheckIn()
            }
            return
        }
        when (requestCode) {
            HAND_CODE -> receiverTackPhotoImgPath(HAND_CODE, data?.getStringExtra("photo_result_key"))
            TAKE_PICTURE -> receiverTackPhotoImgPath(TAKE_PICTURE, data?.getStringExtra("photo_result_key"))
            QR_REQUEST_CODE -> {
                scanCodeInfo = data?.getStringExtra("qr_result_key")
                if (!AppUtils.isNetworkConnected(requireContext())) {
                    // 离线时本地解析二维码并匹配巡更点
                    val decrypt = DesUtils.decrypt(scanCodeInfo)
                    if (decrypt.isNullOrEmpty()) {
                        TipManager.showToast(context, getString(R.string.toast_patrol_route_error))
                        return
                    }
                    val info = Gson().fromJson(decrypt.replace("NO.", ""), OfflinePatrolInfo::class.java)
                    if (info.content.isNullOrEmpty()) {
                        TipManager.showToast(context, getString(R.string.toast_patrol_route_error))
                        return
                    }
                    var patrol: Patrol? = null
                    // Only the list of the selected tab is searched. The first point with a
                    // matching `pointCode` becomes the clicked point that `qrCodeReceiverCheckIn`
                    // signs in.
                    for (item in mRouterListAdapter.data) {
                        if (item.pointCode == info.content) {
                            mRouterListAdapter.clickItemPointId = item.pointId
                            patrol = item
                            break
                        }
                    }
                    if (patrol == null) {
                        TipManager.showToast(context, getString(R.string.toast_patrol_route_error))
                        return
                    }
                    // A point that requires a photo opens the photo screen first.
                    // `photoRetryCheckIn` is cleared so the TAKE_PICTURE result goes to the QR
                    // path with the stored scan text.
                    if (patrol.takePicture == 1) {
                        photoRetryCheckIn = null
                        SignByPhotoAty.lunch(this, TAKE_PICTURE)
                        return
                    }
                    qrCodeReceiverCheckIn(scanCodeInfo)
                    return
                }
                qrCodeReceiverCheckIn(scanCodeInfo)
            }
        }
    }


    // Request codes passed to the photo and scanner screens and matched in `onActivityResult`.
    companion object {
        const val HAND_CODE = 33

        const val TAKE_PICTURE = 44

        const val QR_REQUEST_CODE = 55
    }
}

/*
 * Drives patrol tasks end to end through the app's own screens under Robolectric, then checks each
 * outcome against the records the stub backend keeps. Before each test, start() resets the
 * backend's patrol seed and clears the app's process-wide state. A test logs in with logIn(),
 * opens a task with openTask(), which keeps the ActivityController so NFC tags can later be
 * delivered through newIntent, and reaches the route list with route(). The helpers tap, tapPoint,
 * tapText, tapRow, press and pick click as a user would, and later() lets the app's delayed work
 * run between steps. The assertions re-read the backend through task() and record(). The Room
 * tables, auto sign-in status, network callback, EventBus, BleUtil and Config.signVoice all
 * survive from one test to the next in the same JVM, so the tests reset them or work around them.
 */
package cn.welverex.sbp

import android.app.Activity
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.dao.CommonDb
import cn.welverex.lzm.common.net.NetStateChangeObserver
import cn.welverex.lzm.common.net.NetworkStatusCallback
import cn.welverex.lzm.common.util.CodeCreator
import cn.welverex.lzm.connector.qrCode.ScanCodeActivity
import cn.welverex.lzm.push.ali.MyMessageReceiver
import cn.welverex.sbp.data.SbpDb
import cn.welverex.sbp.ui.home.kanban.SbpKanBanFragment
import cn.welverex.sbp.ui.home.patrol.SbpPatrolAty
import cn.welverex.sbp.dialog.JumpPatrolDialog
import cn.welverex.sbp.ui.home.patrol.detail.PatrolAuditAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolCompleteProcessAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolDetailAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolPointDetailAty
import cn.welverex.sbp.ui.home.patrol.detail.SignByPhotoAty
import cn.welverex.sbp.ui.home.patrol.detail.SignByPhotoDialog
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import org.robolectric.annotation.GraphicsMode
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import kotlin.random.Random
import cn.welverex.sbp.ui.home.patrol.detail.PatrolRouteFragment
import cn.welverex.sbp.ui.login.LoginActivity
import cn.welverex.sbp.utils.AutoCheckInStatus
import cn.welverex.sbp.utils.BleUtil
import cn.welverex.sbp.utils.CheckInStatus
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import android.media.MediaPlayer
import androidx.fragment.app.DialogFragment
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.dialog.BleNfcDisConnectDialog
import cn.welverex.sbp.ui.home.order.QuickReportAty
import cn.welverex.sbp.ui.home.order.SbpCreateOrderAty
import cn.welverex.sbp.ui.setting.BluetoothAty
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Patrol (巡更) jobs through the app's screens on the backend stand-in, whose seed gives the user
 * task 1 to accept, task 2 under way on the route 大门岗 (NFC, card A1B2C3D4), 配电房 (NFC),
 * 地下车库 (photo), 消防通道 (QR), 楼顶水箱 (by hand), task 3 to dispatch and task 4 to audit.
 */
@RunWith(RobolectricTestRunner::class)
class PatrolJobsTest {

    /**
     * Root of the stub backend. Every path passed to send has no leading slash, so the trailing
     * slash here is what joins the two.
     */
    private val base = "http://127.0.0.1:${Host.BACKEND_PORT}/"

    /**
     * Runs before every test, so each test starts from the same seeded tasks 1 to 4, including
     * after the temporary-task test has added task 5.
     */
    @Before
    fun start() {
        // The backend has to be running before the reset below, because the reset is itself a
        // request to it.
        Host.startBackend()
        // Only the patrol data is reset here. Tickets filed by earlier tests stay on the backend,
        // which is why the order test gives its titles unique suffixes.
        send("POST", "_stub/patrol/reset")
        // What an earlier test in this JVM left in the app's own singletons: kept check-ins, auto sign-in.
        SbpDb.get().signUpDao().deleteAll()
        AutoCheckInStatus.checkInStatus = CheckInStatus.CLOSED
        // Marks the protocols as agreed before the login screen is launched.
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
        // Empties the stored server addresses in the common database, so that table starts empty
        // in every test.
        CommonDb.get().getServerAddressDao().deleteAll()
    }

    /**
     * Makes one blocking request and returns the whole body, decoded as UTF-8 by reader(). For an
     * error status, HttpURLConnection throws on inputStream, so a failed stub call fails the test
     * instead of returning a body.
     */
    private fun send(method: String, path: String): String {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        return connection.inputStream.reader().readText()
    }

    /** The stand-in's task as it keeps it. */
    private fun task(id: Int): JSONObject {
        // Each call makes a fresh GET, so a value always reflects the backend after the last step.
        // If no task has the id, first throws NoSuchElementException.
        val tasks = JSONObject(send("GET", "_stub/patrol/tasks")).getJSONArray("data")
        return (0 until tasks.length()).map { tasks.getJSONObject(it) }.first { it.getInt("taskId") == id }
    }

    /**
     * Finds the point's record inside the task's records array. In the seed, pointIds follow the
     * route order: for example, record(2, 5) is 楼顶水箱 and record(2, 1) is 大门岗. The tests read
     * status 0 as not yet checked, 2 as checked in and 3 as skipped.
     */
    private fun record(taskId: Int, pointId: Int): JSONObject {
        val records: JSONArray = task(taskId).getJSONArray("records")
        return (0 until records.length()).map { records.getJSONObject(it) }.first { it.getInt("pointId") == pointId }
    }

    /** Logs in as the seeded user through the login screen; returns the main screen. */
    private fun logIn(): Activity {
        // Starts from the launcher intent, as a user would. The cast fails if the entry screen is
        // not LoginActivity.
        val login = Host.launch(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!) as LoginActivity
        // Enters the seeded user's credentials into the login form.
        login.findViewById<EditText>(R.id.sbp_et_phone)!!.setText("13800000000")
        login.findViewById<EditText>(R.id.sbp_etPwd)!!.setText("123456")
        login.findViewById<TextView>(R.id.sbp_btnLogin)!!.performClick()
        // Gives the login request up to two seconds to answer before the next screen is taken.
        Host.settle(2000)
        // Returns the activity that the login screen started, which every test treats as the main
        // screen.
        return Host.follow(login)
    }

    /** Opens a task's detail as the list and the home page do, and holds its controller for intents. */
    private fun openTask(id: String): ActivityController<PatrolDetailAty> {
        // Empties the queue of started activities, so that the nextStartedActivity read below is
        // the intent sent by lunch and nothing left over from the login.
        shadowOf(Host.app).clearNextStartedActivities()
        // Robolectric only records an activity started from the application context, so the screen
        // is then built explicitly from that intent.
        PatrolDetailAty.lunch(Host.app, id)
        Host.settle(300)
        // setup() runs create, start and resume. The controller is returned so that tests can call
        // newIntent, pause, resume and recreate on the same instance.
        val controller = Robolectric.buildActivity(PatrolDetailAty::class.java, shadowOf(Host.app).nextStartedActivity).setup()
        later()
        return controller
    }

    /** Shows the route tab, as a tap on 巡更路线 does. */
    private fun route(detail: PatrolDetailAty): PatrolRouteFragment {
        // Page index 1 of the pager is the route tab.
        detail.findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        later()
        // single() fails if the route fragment is missing or attached more than once.
        return detail.supportFragmentManager.fragments.filterIsInstance<PatrolRouteFragment>().single()
    }

    /** Taps the view [id] in the route row of the point [name]. */
    private fun tapPoint(fragment: PatrolRouteFragment, name: String, id: Int = R.id.tvRight) {
        // This method takes the route fragment itself and looks the row up by its title, unlike
        // aRouteRowOpensThePointsDetail, which walks the list by hand.
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rcvRouterList)
        // A RecyclerView binds no rows until it is measured and laid out. A 4000-pixel height lets
        // all five route rows of task 2 bind at once, so none of them is missing from childCount.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Rows are matched on the exact title text. first throws if no bound row shows the name.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvRouterTitle)?.text == name }
        // The default tvRight is the row's check-in action. The tests pass tvJump to skip a point
        // and tvFeedbackQuestions to report a fault.
        tap(row.findViewById(id))
    }

    /** Taps [view] a while after the last tap, as a hand does: the app drops taps that come too fast. */
    private fun tap(view: View) {
        // Advances the main looper's clock by two seconds with no real waiting, so each tap lands
        // well after the previous one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.performClick()
        // Lets whatever the click started, such as a request, dialog or refresh, finish before the
        // caller asserts.
        later()
    }

    /** Lets the app's own short delays (refreshes, dialogs) pass, with what they start. */
    private fun later() {
        // Three phases: settle first, then advance the looper by one second so that posted delays
        // fire, then settle again for the work those delays started, such as network replies.
        Host.settle(300)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Host.settle(700)
    }

    /** Taps the shown text [text] on the screen. */
    private fun tapText(activity: Activity, text: String) {
        // Depth-first search that skips hidden subtrees, so text on a gone or invisible view is
        // never tapped. When several views show the same text, the first one in child order wins.
        fun find(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            view is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        // Taps immediately and does not wait for the text to appear; the !! fails the test if the
        // text is not shown yet. press() is the waiting variant.
        tap(find(activity.window.decorView)!!)
    }

    /** Taps the row of [list] that shows [text]. */
    private fun tapRow(list: RecyclerView, text: String) {
        // The same measure-and-layout step as tapPoint, needed before childCount counts any rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // A row matches if it, or any view nested inside it, is a TextView with exactly this text,
        // whether or not it is shown.
        fun shows(view: View): Boolean = view is TextView && view.text.toString() == text ||
            view is android.view.ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it)) }
        // Taps the row view itself, so the row's own click listener runs.
        tap((0 until list.childCount).map { list.getChildAt(it) }.first { shows(it) })
    }

    /** Plays the picker that [from] started for a result: taps [name] there, confirms, and hands the answer back. */
    private fun pick(from: Activity, name: String, confirm: Int = R.id.btnBottom) {
        // The result request the caller's screen made last. Reading it removes it from the
        // shadow's queue.
        val asked = shadowOf(from).nextStartedActivityForResult
        // Cleared so that activities the picker starts do not mix with those the caller checks
        // afterwards.
        shadowOf(Host.app).clearNextStartedActivities()
        // The picker's class is taken from the intent, so this one method drives whatever picker
        // the screen asked for.
        val cls = Class.forName(asked.intent.component!!.className).asSubclass(Activity::class.java)
        // Built with the same intent, so the picker receives the extras the caller passed.
        val picker = Robolectric.buildActivity(cls, asked.intent).setup().get()
        later()
        tapRow(picker.findViewById(R.id.rvData), name)
        // A picker that already finished when the row was tapped needs no confirmation. Otherwise
        // the tvConfirm inside the [confirm] view is tapped.
        if (!picker.isFinishing) tap(picker.findViewById<View>(confirm).findViewById(R.id.tvConfirm))
        // Hands the picker's result code and data back to the caller, as the system would when the
        // picker closes.
        shadowOf(from).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        Host.settle(500)
    }

    /**
     * Prefers the text of the app's custom toast layout and falls back to a plain toast's text. It
     * returns null only if no toast was shown, and an older toast stays latest until a new one
     * appears.
     */
    private fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent)?.text?.toString()
            ?: ShadowToast.getTextOfLatestToast()

    /**
     * An NDEF_DISCOVERED intent carrying one English text record holding [code]. For example,
     * "P-0001" matches 大门岗, while "P-0002" does not.
     */
    private fun tag(code: String) = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf<Parcelable>(NdefMessage(NdefRecord.createTextRecord("en", code))))

    /**
     * [told] defaults to [on]. So network(false) only reports no active network, without a
     * callback, and network(true, told = false) makes the network look available while the app is
     * never told.
     */
    private fun network(on: Boolean, told: Boolean = on) {
        val manager = Host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A connected Wi-Fi NetworkInfo when on, null when off.
        shadowOf(manager).setActiveNetworkInfo(if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
        // The app registers its network callback once per process, so it is told directly.
        if (told) NetworkStatusCallback.onAvailable(ShadowNetwork.newInstance(1))
    }

    @Test
    fun theHomePageOpensTheListWithItsToDoCountAndARowOpensTheTask() {
        val main = logIn()
        later()
        tap(main.findViewById(R.id.ivPatrolling))
        val list = Host.follow(main) as SbpPatrolAty
        later()
        val shown = Host.visibleText(list)
        assertTrue(shown.toString(), "待办(4)" in shown)

        val rows = list.findViewById<RecyclerView>(R.id.rvData)
        val first = rows.getChildAt(0)
        val orderSn = first.findViewById<TextView>(R.id.tvOrderSn).text.toString()
        // single() also checks that exactly one seeded task carries the order number shown in the
        // first row.
        val kept = (1..4).map { task(it) }.single { it.getString("orderSn") == orderSn }
        assertEquals(kept.getString("planName"), first.findViewById<TextView>(R.id.tvName).text.toString())
        // A direct click is enough here because no tap happened shortly before it.
        first.performClick()
        val detail = Host.follow(list)
        later()
        assertTrue(detail is PatrolDetailAty)
        assertTrue(Host.visibleText(detail).containsAll(listOf(orderSn, kept.getString("planName"))))
    }

    @Test
    fun acceptingATaskAndStartingItPutsItUnderWay() {
        logIn()
        val detail = openTask("1").get()
        assertTrue("待接单" in Host.visibleText(detail))
        tapText(detail, "接单")
        later()
        assertEquals(3, task(1).getInt("status"))
        Host.clickText("开始巡更")
        later()

        assertEquals(4, task(1).getInt("status"))
        assertEquals(1, task(1).getInt("host"))
        val fragment = route(detail)
        // All five points of the route are still waiting once the task has started.
        assertEquals("5", fragment.requireView().findViewById<TextView>(R.id.tvWaitingCount).text.toString())
    }

    @Test
    fun aTagHeldToThePhoneChecksInItsPointAndAnotherTagIsRefused() {
        logIn()
        val controller = openTask("2")
        val fragment = route(controller.get())

        tapPoint(fragment, "大门岗")
        controller.newIntent(tag("P-0002"))
        later()
        assertEquals("卡片与巡更点不匹配", lastToast())
        assertEquals(0, record(2, 1).getInt("status"))

        tapPoint(fragment, "大门岗")
        controller.newIntent(tag("P-0001"))
        later()
        assertEquals(2, record(2, 1).getInt("status"))
        assertEquals("2", record(2, 1).getString("way"))
        assertEquals("1", fragment.requireView().findViewById<TextView>(R.id.tvCheckedCount).text.toString())
    }

    @Test
    fun theCardReaderChecksInTheCurrentPointWithTheCardHeldToIt() {
        logIn()
        val adapter = Host.app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        // The service is bound before connect, and the GATT change below is what makes the reader
        // connected.
        BleUtil.bindService(Host.app)
        BleUtil.connect("00:11:22:33:44:55")
        shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55"))
            .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        Host.settle(300)
        val fragment = route(openTask("2").get())

        fragment.requireView().findViewById<View>(R.id.autoSignInBtn).performClick()
        Host.settle(500)
        // putCard returns true when the simulated reader accepts the card; the card number matches
        // 大门岗.
        assertTrue(BleUtil.bleNfcDevice!!.putCard("A1B2C3D4"))
        later()

        assertEquals(2, record(2, 1).getInt("status"))
        assertEquals("4", record(2, 1).getString("way"))
    }

    @Test
    fun aPointSignedByHandIsCheckedInWithATap() {
        logIn()
        val fragment = route(openTask("2").get())
        tapPoint(fragment, "楼顶水箱")
        later()
        assertEquals(2, record(2, 5).getInt("status"))
        assertEquals("1", record(2, 5).getString("way"))
        assertEquals("1", fragment.requireView().findViewById<TextView>(R.id.tvCheckedCount).text.toString())
    }

    /** Scans the QR picture of [text] with the scanner the route opened, and hands its answer back. */
    private fun scanFor(detail: PatrolDetailAty, text: String) {
        // The route's QR point started the scanner for a result, and the assertion checks that it
        // is ScanCodeActivity.
        val asked = shadowOf(detail).nextStartedActivityForResult
        assertEquals(ScanCodeActivity::class.java.name, asked.intent.component!!.className)
        // The camera permission is granted before the scanner is created.
        shadowOf(Host.app).grantPermissions(android.Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(ScanCodeActivity::class.java, asked.intent).setup().get()
        // Feeds a generated 400 by 400 QR bitmap of [text] straight to the decoder, in place of a
        // camera frame.
        scanner.findViewById<QRCodeView>(R.id.zbarview)!!.decodeQRCode(CodeCreator.createQRCode(text, 400, 400, null))
        Host.settle(500)
        // Returns the scanner's result to the detail screen, which compares the code with the
        // point.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        later()
    }

    @Test
    fun aQrPointIsCheckedInWithAPictureOfItsCodeAndAnotherCodeIsRefused() {
        logIn()
        val detail = openTask("2").get()
        val fragment = route(detail)

        tapPoint(fragment, "消防通道")
        scanFor(detail, "NO.other")
        assertEquals("二维码与巡更点不匹配", lastToast())
        assertEquals(0, record(2, 4).getInt("status"))

        tapPoint(fragment, "消防通道")
        scanFor(detail, POINT_4_QR)
        assertEquals(2, record(2, 4).getInt("status"))
        assertEquals("5", record(2, 4).getString("way"))
    }

    /** The text of 消防通道's QR code: "NO." and its point code, enciphered with the app's key. */
    private val POINT_4_QR = "5ZdM3jf5PJ+NZDrst0zfMhauA+CGBVPFPFPbB/8KofUQrZZrwYfrsqJ4LeRcWef9yD5W4iWeHNQ="

    @Test
    fun aCheckInWithoutNetworkIsKeptAndTheHomePageUploadsItWhenTheNetworkIsBack() {
        val main = logIn()
        later()
        // The list, opened online, keeps the tasks under way, their detail and route in Room.
        tap(main.findViewById(R.id.ivPatrolling))
        Host.follow(main) as SbpPatrolAty
        later()
        // told is false here, so the app is not told of the loss and finds out only when it asks
        // for the active network.
        network(false)
        val controller = openTask("2")
        // The order number still appears, which shows the detail came from local storage.
        assertTrue(Host.visibleText(controller.get()).contains(task(2).getString("orderSn")))
        val fragment = route(controller.get())

        tapPoint(fragment, "楼顶水箱")
        // An offline check-in is saved as one row in the sign-up table and never reaches the
        // backend, whose record stays at 0.
        assertEquals("离线签到成功", lastToast())
        assertEquals(1, SbpDb.get().signUpDao().getAll().size)
        assertEquals(0, record(2, 5).getInt("status"))

        // Destroying the detail screen leaves the main screen as the one to act on the network's
        // return.
        controller.pause().stop().destroy()
        onlyThisAppListens(main)
        network(true)
        Host.settle(300)
        // Six seconds of looper time let the delayed upload, started by the callback, run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        later()
        assertEquals(2, record(2, 5).getInt("status"))
        // The backend marks a record that arrived late as offline, and the local table is emptied
        // once the upload succeeds.
        assertTrue(record(2, 5).getBoolean("offline"))
        assertEquals(0, SbpDb.get().signUpDao().getAll().size)
        assertTrue(main is FragmentActivity)
    }

    @Test
    fun aCheckInMadeWhileOfflineOnesAreStillKeptIsSentAfterThem() {
        logIn()
        val controller = openTask("2")
        val fragment = route(controller.get())
        network(false)
        tapPoint(fragment, "楼顶水箱")
        assertEquals(1, SbpDb.get().signUpDao().getAll().size)

        network(true, told = false)
        tapPoint(fragment, "大门岗")
        controller.newIntent(tag("P-0001"))
        later()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        later()
        assertEquals(2, record(2, 5).getInt("status"))
        assertEquals(2, record(2, 1).getInt("status"))
        assertEquals(0, SbpDb.get().signUpDao().getAll().size)
    }

    /**
     * Earlier tests' screens are never destroyed, so they still hear the process-wide network
     * callback and EventBus; only this test's main screen and its fragments are left to hear them.
     */
    private fun onlyThisAppListens(main: Activity) {
        // Reads the callback's private static observer list by reflection; passing null to get
        // works only because the field is static. Every observer except [main] is unregistered.
        val observers = NetworkStatusCallback::class.java.getDeclaredField("observers").apply { isAccessible = true }.get(null) as List<*>
        observers.filter { it !== main }.forEach { NetworkStatusCallback.unRegisterObserver(it as NetStateChangeObserver) }
        val bus = EventBus.getDefault()
        // Reads EventBus's private map of subscribers by reflection. filter copies the keys before
        // any unregister call changes the map, so the loop never walks a map that is being
        // changed.
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
        // Keeps only subscribers that are fragments of [main]. Subscribers that are not fragments
        // stay registered.
        subscribers.keys.filter { it is Fragment && it.activity !== main }.forEach { bus.unregister(it) }
    }

    @Test
    fun aPointIsSkippedWithAReasonAndAnEmptyReasonIsRefused() {
        logIn()
        val detail = openTask("2").get()
        val fragment = route(detail)
        // The dialog is looked up again on every call, since each 跳过 tap shows a new one.
        fun dialog() = detail.supportFragmentManager.findFragmentByTag(JumpPatrolDialog.TAG)!!.requireView()

        tapPoint(fragment, "配电房", R.id.tvJump)
        tap(dialog().findViewById(R.id.llOther))
        tap(dialog().findViewById(R.id.tvConfirm))
        later()
        assertEquals("请填写跳过原因", lastToast())
        assertEquals(0, record(2, 2).getInt("status"))

        tapPoint(fragment, "配电房", R.id.tvJump)
        tap(dialog().findViewById(R.id.llOther))
        dialog().findViewById<EditText>(R.id.etReason).setText("门禁损坏，无法进入")
        tap(dialog().findViewById(R.id.tvConfirm))
        later()
        assertEquals(3, record(2, 2).getInt("status"))
        assertEquals("门禁损坏，无法进入", record(2, 2).getString("jumpMessage"))
        assertEquals("1", fragment.requireView().findViewById<TextView>(R.id.tvExceptionCount).text.toString())
    }

    @Test
    fun aTaskWaitingForATagComesBackWhenTheSystemRebuildsItsScreen() {
        // NFC hardware has to exist and be enabled before the app can wait for a tag on its
        // screen.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(Host.app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(Host.app)).setEnabled(true)
        logIn()
        val controller = openTask("2")
        tapPoint(route(controller.get()), "大门岗")
        // recreate destroys the screen and builds a new one, as the system does when it rebuilds
        // it. The point chosen before must still be waited for afterwards.
        controller.recreate()
        later()
        val detail = controller.get()
        assertTrue(Host.visibleText(detail).toString(), Host.visibleText(detail).containsAll(listOf("大门岗", "正在搜索巡更点NFC")))
        // The tag is waited for on the rebuilt screen, not on the one the system closed.
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(Host.app)).enabledActivity === detail)
    }

    @Test
    fun aRouteRowOpensThePointsDetail() {
        logIn()
        val detail = openTask("2").get()
        val row = route(detail).requireView().findViewById<RecyclerView>(R.id.rcvRouterList)
        val point = (0 until row.childCount).map { row.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvRouterTitle)?.text == "大门岗" }
        tap(point)
        val screen = Host.follow(detail)
        later()
        assertTrue(screen is PatrolPointDetailAty)
        assertTrue(Host.visibleText(screen).toString(), Host.visibleText(screen).containsAll(listOf("大门岗", "P-0001", "1号楼东门", "1号楼日常巡更")))
    }

    @Test
    fun completingATaskWithPointsLeftAsksFirstThenSendsItToItsAuditorWhoPassesIt() {
        logIn()
        val detail = openTask("2").get()
        tapText(detail, "处理")
        val complete = Host.follow(detail) as PatrolCompleteProcessAty
        tap(complete.findViewById(R.id.tvConfirm))
        later()
        assertEquals(4, task(2).getInt("status"))
        assertTrue(Host.visibleText(complete).toString(), Host.visibleText(complete).any { it.contains("当前还有5个巡更点") })
        Host.clickText("确定")
        later()
        assertEquals(6, task(2).getInt("status"))

        // The auditor of task 4 is the user: he passes it.
        val audit = openTask("4").get()
        tapText(audit, "审核")
        val screen = Host.follow(audit) as PatrolAuditAty
        tap(screen.findViewById(R.id.tvConfirm))
        later()
        assertEquals(7, task(4).getInt("status"))
    }

    @Test
    fun aPatrolPushOpensItsTask() {
        logIn()
        // The extras are JSON with type "37" and ticketId "1". The receiver turns this into a
        // start of task 1's detail.
        MyMessageReceiver().onNotificationOpened(Host.app, "巡更任务", "您有新的巡更任务", """{"type":"37","ticketId":"1"}""")
        Host.settle(300)
        // The receiver only records the start under Robolectric, so the screen is launched from
        // the recorded intent.
        val detail = Host.launch(shadowOf(Host.app).nextStartedActivity)
        later()
        assertTrue(detail is PatrolDetailAty)
        assertTrue(Host.visibleText(detail).containsAll(listOf(task(1).getString("orderSn"), "待接单", "接单")))
    }

    @Test
    fun thePatrolKanbanCountsTodaysTasksAndPointsFromTheStandIn() {
        val main = logIn() as FragmentActivity
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        later()
        val kanban = main.supportFragmentManager.fragments.filterIsInstance<SbpKanBanFragment>().single()
        tap(kanban.requireView().findViewById(R.id.tvProject))
        val pick = Host.follow(main)
        // llXunGen picks the patrol board for the project. Its counts are then read once the
        // two-second settle has passed.
        tap(pick.findViewById(R.id.llXunGen))
        Host.settle(2000)

        fun shown(id: Int) = kanban.requireView().findViewById<TextView>(id).text.toString()
        // Seeded today: 4 tasks, task 4 done (waiting for its audit) with its 2 points signed, 14 points in all.
        assertEquals(listOf("4", "3", "1", "14", "2", "0"),
            listOf(R.id.tvOrderAllNum, R.id.tvRunningNum, R.id.tvCompletedNum, R.id.tvPatrolNum, R.id.tvSignNum, R.id.tvExSignNum).map { shown(it) })
        assertTrue(Host.visibleText(main).toString(), Host.visibleText(main).containsAll(listOf("巡更看板", "1号楼", "2号楼")))
    }

    @Test
    fun aDispatcherSendsATaskToThePatrollerHePicks() {
        logIn()
        val detail = openTask("3").get()
        tapText(detail, "派单")
        val assign = Host.follow(detail)
        tap(assign.findViewById(R.id.viewChoose))
        pick(assign, "王五")
        tap(assign.findViewById<View>(R.id.btnBottom).findViewById(R.id.tvConfirm))
        later()

        assertEquals(2, task(3).getInt("status"))
        assertEquals("[3]", task(3).getJSONArray("patrollers").toString())
    }

    @Test
    fun theHostHandsATaskUnderWayToAnotherPatroller() {
        logIn()
        val detail = openTask("2").get()
        // The host's bar shows 处理 and a "more" icon, whose list holds 转交 and 添加协同人.
        tap(detail.findViewById<android.view.ViewGroup>(R.id.viewOperate).getChildAt(1))
        val more = detail.supportFragmentManager.findFragmentByTag("OperateMoreDialog")!!
        tapRow(more.requireView().findViewById(R.id.rvData), "转交")
        val confirm = Host.follow(detail)
        tap(confirm.findViewById(R.id.viewChoose))
        pick(confirm, "王五")
        tap(confirm.findViewById<View>(R.id.btnBottom).findViewById(R.id.tvConfirm))
        later()

        assertEquals(3, task(2).getInt("host"))
        // The count also shows that no task under way (status 4) is left with user 1 as its host.
        assertEquals(0, JSONObject(send("GET", "_stub/patrol/tasks")).getJSONArray("data").let { tasks ->
            (0 until tasks.length()).count { tasks.getJSONObject(it).optInt("host") == 1 && tasks.getJSONObject(it).getInt("status") == 4 } })
    }

    /**
     * A photo point: the route opens the photo screen, whose picture, taken and compressed by the
     * picker, goes up through the OSS stand-in; its URL comes with the check-in.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhotoPointIsCheckedInWithThePhotoTakenThere() {
        // Native graphics mode gives real Bitmap pixels and real JPEG encoding, which the picture
        // written below needs.
        shadowOf(Host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        logIn()
        val detail = openTask("2").get()
        tapPoint(route(detail), "地下车库")

        // Choosing the photo point started the photo screen for a result, and that request is
        // taken here.
        val asked = shadowOf(detail).nextStartedActivityForResult
        shadowOf(Host.app).clearNextStartedActivities()
        val screen = Robolectric.buildActivity(SignByPhotoAty::class.java, asked.intent).setup().get()
        Host.pastPickerGuard()
        // Confirms the dialog the photo screen shows first, which leads on to the picker.
        screen.supportFragmentManager.findFragmentByTag(SignByPhotoDialog::class.java.simpleName)!!
            .requireView().findViewById<View>(R.id.tvConfirm).performClick()
        Host.idle()
        // Writes an 800 by 800 JPEG of random pixels whose alpha is forced to 0xFF, so every pixel
        // is opaque.
        val picture = File(Host.app.cacheDir, "IMG_0003.jpg").apply {
            val pixels = IntArray(800 * 800) { Random.nextInt() or 0xFF000000.toInt() }
            outputStream().use { Bitmap.createBitmap(pixels, 800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        }
        val config = SelectorProviders.getInstance().selectorConfig
        var compressed: String? = null
        // Calls the picker's configured compression engine directly, in place of the camera. Its
        // callback stores the compressed file's path.
        config.compressFileEngine.onStartCompress(screen, arrayListOf(Uri.fromFile(picture)),
            OnKeyValueResultCallbackListener { _, path -> compressed = path })
        // One 15-second wall-clock budget covers both waits below: for the compression, then for
        // the screen to close.
        val end = System.currentTimeMillis() + 15_000
        while (compressed == null && System.currentTimeMillis() < end) Host.settle(200)
        // Delivers the picked media as the picker would: the original path plus the compressed
        // one, marked as compressed. The screen then uploads it and closes.
        config.onResultCallListener.onResult(arrayListOf(LocalMedia().apply {
            setId(3); setPath(picture.path); setRealPath(picture.path); setCompressPath(compressed)
            setCompressed(true); setMimeType("image/jpeg")
        }))
        while (!screen.isFinishing && System.currentTimeMillis() < end) Host.settle(200)
        shadowOf(detail).receiveResult(asked.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        later()

        assertEquals(2, record(2, 3).getInt("status"))
        // The URL the screen returned is the one stored as the record's scene photo.
        assertEquals(shadowOf(screen).resultIntent.getStringExtra(SignByPhotoAty.PHOTO_RESULT_KEY), record(2, 3).getString("scenePhoto"))
        assertTrue(record(2, 3).getString("scenePhoto").startsWith("http"))
    }

    @Test
    fun aTemporaryTaskMadeFromTheListGoesToThePatrollerItNames() {
        val main = logIn()
        later()
        tap(main.findViewById(R.id.ivPatrolling))
        val list = Host.follow(main) as SbpPatrolAty
        tap(list.findViewById(R.id.top_right1_image_id))
        val form = Host.follow(list)
        tap(form.findViewById<View>(R.id.tvSubmit).findViewById(R.id.tvConfirm))
        assertEquals("请输入计划名称", lastToast())

        form.findViewById<EditText>(R.id.etName).setText("消防专项巡查")
        tap(form.findViewById(R.id.tvProjectName))
        pick(form, "1号楼", R.id.tvSubmit)
        tap(form.findViewById(R.id.tvRouteTitle))
        // The row text must match exactly, including its two spaces.
        pick(form, "1号楼日常巡更  (60分钟/无序)", R.id.tvSubmit)
        tap(form.findViewById(R.id.tvStartTime))
        // Confirms the time picker's preset time, from the dialog on top.
        Host.topDialog()!!.findViewById<View>(R.id.tvConfirm).performClick()
        tap(form.findViewById(R.id.tvUserName))
        pick(form, "王五")
        tap(form.findViewById<View>(R.id.tvSubmit).findViewById(R.id.tvConfirm))

        assertTrue(form.isFinishing)
        val made = task(5)
        assertEquals(listOf("消防专项巡查", "2", "[3]", "1"), listOf(made.getString("planName"), made.getString("status"),
            made.getJSONArray("patrollers").toString(), made.getString("taskType")))
    }

    @Test
    fun aReaderFoundByTheScanIsConnectedWithATapAndListedAsMine() {
        shadowOf(Host.app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN,
            android.Manifest.permission.BLUETOOTH_ADVERTISE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(Host.app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val adapter = Host.app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        val main = logIn() as FragmentActivity
        main.supportFragmentManager.fragments.filterIsInstance<cn.welverex.sbp.ui.SbpMainFragment>().single().goMine()
        later()
        tap(main.findViewById(R.id.ivSetting))
        val settings = Host.follow(main)
        tap(settings.findViewById(R.id.llBlue))
        val screen = Host.follow(settings)
        later()

        val reader = adapter.getRemoteDevice("66:55:44:33:22:11")
        shadowOf(reader).setName("BLE_NFC_66")
        // Hands a result for the named device, with RSSI -50, to every callback the app registered
        // with the LE scanner, as if the scan had found it.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach {
            it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(reader, null, -50, 0))
        }
        later()
        val found = screen.findViewById<android.view.ViewGroup>(R.id.flOtherDevice)
        // Found devices are rows whose tag holds the device's address. Only a shown row counts.
        val row = (0 until found.childCount).map { found.getChildAt(it) }.first { it.isShown && it.tag.toString().contains("66:55:44:33:22:11") }
        assertTrue(Host.visibleText(screen).toString(), Host.visibleText(screen).containsAll(listOf("BLE_NFC_66", "未连接")))
        tap(row)
        // Tapping starts the connection, and this GATT change completes it. The reader then counts
        // as connected and bonded, and the screen shows 已连接.
        shadowOf(reader).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        later()

        assertTrue(BleUtil.isConnectBleNfcDevice())
        assertTrue(BleUtil.getBondedDevices().any { it.address == "66:55:44:33:22:11" })
        assertTrue(Host.visibleText(screen).toString(), "已连接" in Host.visibleText(screen))

        // Settings also leads to the NFC help.
        tap(settings.findViewById(R.id.tvNotice))
        assertTrue(Host.follow(settings) is cn.welverex.sbp.ui.setting.NfcNoticeAty)
    }
    @Test
    fun theHostAddsACollaboratorPickedFromTheAddressBook() {
        logIn()
        val detail = openTask("2").get()
        tap(detail.findViewById<android.view.ViewGroup>(R.id.viewOperate).getChildAt(1))
        val more = detail.supportFragmentManager.findFragmentByTag("OperateMoreDialog")!!
        tapRow(more.requireView().findViewById(R.id.rvData), "添加协同人")
        val confirm = Host.follow(detail)
        tap(confirm.findViewById(R.id.viewChoose))
        pick(confirm, "赵六")
        tap(confirm.findViewById<View>(R.id.btnBottom).findViewById(R.id.tvConfirm))

        assertEquals("[4]", task(2).getJSONArray("collaborators").toString())
    }

    /** Taps the shown text [text] (or the row holding it) once the screen shows it. */
    private fun press(activity: Activity, text: String) {
        // The same visible-text search as tapText.
        fun find(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            view is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        // Waits up to eight wall-clock seconds for the text to appear, re-searching after each
        // settle.
        val end = System.currentTimeMillis() + 8000
        var view = find(activity.window.decorView)
        while (view == null && System.currentTimeMillis() < end) {
            Host.settle(200)
            view = find(activity.window.decorView)
        }
        // The failure message lists what the screen did show.
        check(view != null) { "no \"$text\" on ${activity.javaClass.simpleName}: ${Host.visibleText(activity)}" }
        // Climbs from the text to the nearest ancestor with a click listener, so text inside a
        // clickable row taps the row. The climb stops at the top view.
        while (!view!!.hasOnClickListeners() && view.parent is View) view = view.parent as View
        tap(view)
    }

    /** Fills the create screen's title with [title] and submits it; returns once the screen closed. */
    private fun fileOrder(create: Activity, title: String) {
        // The title field is found by its hint, searching the whole view tree.
        fun field(view: View): EditText? = when {
            view is EditText && view.hint?.toString() == "请输入标题" -> view
            view is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { field(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        // The form may still be loading, so the field is searched for up to eight seconds.
        val shown = System.currentTimeMillis() + 8000
        while (field(create.window.decorView) == null && System.currentTimeMillis() < shown) Host.settle(200)
        // The field gets focus before its text is set.
        field(create.window.decorView)!!.apply { requestFocus(); setText(title) }
        press(create, "提交")
        val end = System.currentTimeMillis() + 8000
        // Keeps running later() until the screen finishes or eight seconds pass. The assertion's
        // message shows the screen's text and the last toast.
        while (!create.isFinishing && System.currentTimeMillis() < end) later()
        assertTrue(Host.visibleText(create).toString() + lastToast(), create.isFinishing)
    }

    /**
     * Returns every backend ticket whose brief equals [title]; the callers make titles unique, so
     * they expect exactly one.
     */
    private fun ticketsTitled(title: String): List<JSONObject> {
        val all = JSONObject(send("GET", "_stub/tickets")).getJSONArray("data")
        return (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("brief") == title }
    }

    @Test
    fun aFaultAtAPointBecomesAnOrderLinkedToThePointFromTheRouteAndFromTheQuickReport() {
        logIn()
        val detail = openTask("2").get()
        tapPoint(route(detail), "配电房", R.id.tvFeedbackQuestions)
        val create = Host.follow(detail)
        assertTrue(create is SbpCreateOrderAty)
        // Six digits of nanoTime make the title unique, so tickets that the patrol reset leaves
        // from earlier tests do not upset single().
        val title = "配电柜冒烟" + System.nanoTime().toString().takeLast(6)
        fileOrder(create, title)
        val order = ticketsTitled(title).single()
        // The order is created by the logged-in user, id 1, and linked to the record of 配电房.
        assertEquals(1, order.getInt("creatorId"))
        assertEquals(order.getString("ticketSn"), record(2, 2).getJSONArray("orders").getJSONObject(0).get("orderSn").toString())

        // The quick report, opened by its route, lists the order types; the order it files is linked once.
        QuickReportAty.lunchFromPatrol(detail, 2, 3)
        val quick = Host.follow(detail)
        assertTrue(quick is QuickReportAty)
        press(quick, "报修")
        val form = Host.follow(quick)
        val fault = "车库积水" + System.nanoTime().toString().takeLast(6)
        fileOrder(form, fault)
        // The form's result is handed back to the quick report, which links the order it created.
        shadowOf(quick).receiveResult(form.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        later()
        assertTrue(lastToast().toString(), lastToast() != "表单记录不存在")
        val filed = ticketsTitled(fault).single()
        val linked = record(2, 3).getJSONArray("orders")
        // Exactly one linked order shows the link was made once.
        assertEquals(1, linked.length())
        assertEquals(filed.getString("ticketSn"), linked.getJSONObject(0).get("orderSn").toString())
    }

    @Test
    fun settingsShowTheReadersStateAndAReaderLostBehindAnotherScreenAsksToReconnect() {
        val adapter = Host.app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        val main = logIn() as FragmentActivity
        BleUtil.bindService(Host.app)
        // A reader other than the one an earlier test may have left connected.
        BleUtil.connect("00:11:22:33:44:77")
        val reader = adapter.getRemoteDevice("00:11:22:33:44:77")
        shadowOf(reader).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        Host.settle(300)
        main.supportFragmentManager.fragments.filterIsInstance<cn.welverex.sbp.ui.SbpMainFragment>().single().goMine()
        later()
        tap(main.findViewById(R.id.ivSetting))
        val settings = Host.follow(main)
        later()
        assertEquals("已连接", settings.findViewById<TextView>(R.id.tvBlueStatus).text.toString())

        val controller = openTask("2")
        route(controller.get())
        // Pausing puts the detail screen behind another screen before the reader drops.
        controller.pause()
        shadowOf(reader).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        later()
        assertEquals("未连接", settings.findViewById<TextView>(R.id.tvBlueStatus).text.toString())
        controller.resume()
        later()
        val dialog = controller.get().supportFragmentManager.findFragmentByTag(BleNfcDisConnectDialog.TAG) as DialogFragment
        shadowOf(Host.app).clearNextStartedActivities()
        tap(dialog.requireView().findViewById(R.id.tvConfirm))
        Host.settle(300)
        val next = shadowOf(Host.app).nextStartedActivity
        assertEquals(BluetoothAty::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(BluetoothAty.IS_STARTUP_AUTO_CARD, false))
    }

    @Test
    fun aCheckInPlaysItsSoundOnlyWhileTheSettingIsOn() {
        val players = mutableListOf<MediaPlayer>()
        // Each created player reports a 500 ms duration. The create listener records every
        // MediaPlayer the app makes, so the sound is counted by players made.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // Config.signVoice is process-wide, so it is saved here and restored in finally, even if
        // an assertion fails.
        val was = Config.signVoice
        logIn()
        val controller = openTask("2")
        val fragment = route(controller.get())
        try {
            Config.signVoice = true
            tapPoint(fragment, "楼顶水箱")
            assertEquals(2, record(2, 5).getInt("status"))
            assertEquals(1, players.size)

            Config.signVoice = false
            tapPoint(fragment, "大门岗")
            controller.newIntent(tag("P-0001"))
            later()
            assertEquals(2, record(2, 1).getInt("status"))
            // With the setting off, the NFC check-in still succeeds, but no second player is made.
            assertEquals(1, players.size)
        } finally {
            Config.signVoice = was
        }
    }

    @Test
    fun aPatrolTaskOnTheHomeListOpensItsDetail() {
        val main = logIn()
        later()
        val kept = task(1)
        press(main, kept.getString("planName") + " " + kept.getString("orderSn"))
        val detail = Host.follow(main)
        later()
        assertTrue(detail is PatrolDetailAty)
        assertTrue(Host.visibleText(detail).containsAll(listOf(kept.getString("orderSn"), "待接单", "接单")))
    }
}

/*
 * Runs the app's inspection task flows end to end under Robolectric: logging in, the lists and
 * filters, accepting, recording device results, completing, auditing, dispatching, transferring,
 * collaborators, pushes and a photo upload. Screens are opened by login, by taps, or through
 * open(), which resolves an ARouter route to an activity class and launches it with the postcard's
 * extras. Each step runs against the local backend's inspection tasks, which start() resets
 * through a _stub endpoint, so every test begins with the same task states. Outcomes are checked
 * both on screen (visible text, toasts, finishing) and in the backend's stored task via task(id).
 * Results that one screen returns to another are handed over with receiveResult.
 */
package cn.welverex.sbp

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.dao.CommonDb
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.push.ali.MyMessageReceiver
import cn.welverex.sbp.ui.home.inspect.SbpInspectAty
import cn.welverex.sbp.ui.home.inspect.SbpInspectFilterAty
import cn.welverex.sbp.ui.home.inspect.SbpInspectFragment
import cn.welverex.sbp.ui.home.inspect.SbpInspectSearchAty
import cn.welverex.sbp.ui.home.inspect.detail.InspectDeviceDetailAty
import cn.welverex.sbp.ui.home.inspect.detail.InspectDeviceSearchAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolCooperatorConfirmAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolReAssignConfirmAty
import cn.welverex.sbp.ui.home.inspect.detail.InspectAuditAty
import cn.welverex.sbp.ui.home.inspect.detail.InspectCompleteProcessAty
import cn.welverex.sbp.ui.home.inspect.detail.InspectDetailAty
import cn.welverex.sbp.ui.home.inspect.detail.InspectDeviceListAty
import cn.welverex.sbp.ui.home.inspect.detail.InspectResultAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolAssignAty
import cn.welverex.sbp.ui.home.inspect.detail.SbpEditPhotoAty
import cn.welverex.sbp.ui.home.order.SbpCreateOrderAty
import cn.welverex.sbp.ui.login.LoginActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import ja.burhanrashid52.photoeditor.PhotoEditorView
import java.io.File
import com.alibaba.android.arouter.core.LogisticsCenter
import com.google.android.material.tabs.TabLayout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Inspection (巡检) jobs through the app's screens, on the backend stand-in's inspection tasks. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InspectJobsTest {

    /**
     * Root URL of the local backend. Every path passed to call() is appended to it.
     */
    private val base = "http://127.0.0.1:${Host.BACKEND_PORT}/"

    /**
     * Besides starting the backend, this clears any server addresses kept in CommonDb and resets
     * the inspection tasks, so no earlier test's changes reach this one.
     */
    @Before
    fun start() {
        Host.startBackend()
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
        CommonDb.get().getServerAddressDao().deleteAll()
        call("POST", "_stub/inspect/reset")
    }

    /** Calls the stand-in as the seeded user (with a token of its own), returning the answer's data. */
    private fun call(method: String, path: String, body: String? = null, token: String? = null): Any? {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (token == null && !path.startsWith("_stub") && !path.endsWith("login")) {
            connection.setRequestProperty("token", (call("POST", "tenant/v1/users/login", """{"phone":"13800000000","password":"123456"}""", "") as JSONObject).getString("token"))
        }
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JSONObject(stream.reader().readText()).opt("data")
    }

    /**
     * Reads one task's full stored record, including status, inspector, results, traces and
     * collaborators. The cast fails if the data is not an object.
     */
    private fun task(id: Int) = call("GET", "_stub/inspect/tasks/$id") as JSONObject

    /** Logs in on the app's login screen and returns the main screen. */
    private fun logIn(): Activity {
        // The app's launch intent must open the login screen for the cast to hold.
        val login = Host.launch(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!) as LoginActivity
        login.findViewById<EditText>(R.id.sbp_et_phone)!!.setText("13800000000")
        login.findViewById<EditText>(R.id.sbp_etPwd)!!.setText("123456")
        login.findViewById<TextView>(R.id.sbp_btnLogin)!!.performClick()
        Host.settle(2000)
        // The screen started after the login settles is taken as the main screen.
        return Host.follow(login)
    }

    /** Opens a screen by its route, as the app's lunch functions and pushes do. */
    private fun open(route: String, extras: (com.alibaba.android.arouter.facade.Postcard) -> Unit): Activity {
        // The lambda adds the extras to the postcard. LogisticsCenter.completion then fills in the
        // destination class from the route table, and the screen is launched from a plain explicit
        // Intent carrying those extras, not through ARouter's navigation.
        val postcard = ARouterUtil.getARouter().build(route).also(extras)
        LogisticsCenter.completion(postcard)
        return Host.launch(Intent(Host.app, postcard.destination).putExtras(postcard.extras))
    }

    /**
     * Opens a task's detail with its id passed as a string, then gives it a second to load.
     */
    private fun detail(id: Int): Activity = open("/sbp/InspectDetailAty") { it.withString("id_key", "$id") }.also { Host.settle(1000) }

    /** Lets time pass on the main looper (the tip dialogs close themselves after a while). */
    private fun later(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        Host.settle(500)
    }

    /**
     * Null when no toast has been shown or its view has no tvContent.
     */
    private fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent)?.text?.toString()

    /**
     * Depth-first in child order. A view that is not shown prunes its whole subtree, so hidden
     * rows and closed panels never match. Text must match exactly.
     */
    private fun find(root: View, text: String): View? = when {
        !root.isShown -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps what shows that text (in the dialog on top first), as a finger on it would. */
    private fun tap(activity: Activity, text: String, within: View? = null) {
        // Looks first inside the given view, then in the top dialog, then in the whole screen.
        // Because of the elvis chain, a miss in the given view still falls through to the dialog
        // and the screen.
        var view: View? = within?.let { find(it, text) } ?: Host.topDialog()?.window?.decorView?.let { find(it, text) }
            ?: find(activity.window.decorView, text)
        check(view != null) { "no \"$text\" on ${activity.javaClass.simpleName}: ${Host.visibleText(activity)}" }
        // The matched text is often a plain label inside a clickable row or button, so the search
        // climbs to the nearest ancestor with a click listener. If none has one, the root view is
        // clicked.
        while (!view!!.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        Host.settle(1000)
    }

    /** The list row that shows that text. */
    private fun row(activity: Activity, text: String): View {
        var view = find(activity.window.decorView, text)!!
        // Climbs to the direct child of the RecyclerView, which is the row itself. This throws if
        // the text is absent or no RecyclerView is above it.
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /** The bottom button of a screen (SbpBottomButton), tapped. */
    private fun confirm(activity: Activity) {
        // The id is looked up inside btnBottom so the right tvConfirm is used when a screen has
        // more than one.
        activity.findViewById<View>(R.id.btnBottom).findViewById<View>(R.id.tvConfirm).performClick()
        Host.settle(1000)
    }

    /** The image buttons of the title bar that the screen added, other than back and the date. */
    private fun barImages(activity: Activity): List<View> {
        val out = mutableListOf<View>()
        fun walk(v: View) {
            // Collects every clickable ImageView under the title bar, leaving out the back icon
            // and the date button. Tests that call single() on the result need exactly one such
            // extra button.
            if (v is ImageView && v.hasOnClickListeners() && v.id != cn.welverex.lzm.common.R.id.left_back_icon && v.id != R.id.top_right_image_id) out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.findViewById(R.id.titleBar))
        return out
    }

    private fun assertShows(activity: Activity, vararg texts: String) {
        val shown = Host.visibleText(activity)
        // On failure the message shows the missing texts, everything visible and the last toast.
        assertTrue("${texts.toList()} not all in $shown (toast ${lastToast()})", shown.containsAll(texts.toList()))
    }

    /** The create screen's title field, found by its hint. */
    private fun titleField(view: View): EditText? = when {
        view is EditText && view.hint?.toString() == "请输入标题" -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { titleField(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /**
     * Polls on wall-clock time, settling 200 ms per round, and simply returns when the deadline
     * passes. A condition that never holds therefore shows up in the assertion that follows, not
     * here.
     */
    private fun waitFor(millis: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) Host.settle(200)
    }

    @Test
    fun theHomePageOpensTheListOfTodoAndDoneTasksAndAHomeRowOpensItsTask() {
        val main = logIn()
        // The home list loads asynchronously after login, so the row is waited for before it is
        // tapped.
        waitFor { find(main.window.decorView, "配电房月度巡检") != null }
        tap(main, "配电房月度巡检")
        val fromHome = Host.follow(main)
        assertTrue(fromHome is InspectDetailAty)
        assertShows(fromHome, "待接单")

        main.findViewById<View>(R.id.ivEquipment).performClick()
        val list = Host.follow(main)
        assertTrue(list is SbpInspectAty)
        waitFor { Host.visibleText(list).contains("待办(4)") }
        // The task number is read from the backend, so the check does not depend on how the reset
        // numbers tasks.
        assertShows(list, "待办(4)", "配电房月度巡检", "待接单", task(1).getString("taskSn"))

        // Tab 1 is the done list, where the finished task appears.
        list.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Host.settle(1500)
        assertShows(list, "屋面设备巡检")
    }

    @Test
    fun aTaskOpenedFromTheListIsAcceptedAndStartedIntoItsDeviceList() {
        logIn()
        val list = open("/sbp/SbpInspectAty") {}
        waitFor { Host.visibleText(list).contains("配电房月度巡检") }
        tap(list, "配电房月度巡检")
        val detail = Host.follow(list)
        assertTrue(detail is InspectDetailAty)
        // "(0/4)" is devices done out of devices in the task, before any result is recorded.
        assertShows(detail, "待接单", "配电房月度巡检", "巡检设备清单 (0/4)", "接单")

        tap(detail, "接单")
        // Accepting moves the stored status of task 1 to 3, and the screen then asks whether to
        // start.
        assertEquals(3, task(1).getInt("status"))
        assertShows(detail, "接单成功，是否开始巡检？")
        Host.clickText("设备清单")
        Host.settle(1000)
        val devices = Host.follow(detail)
        assertTrue(devices is InspectDeviceListAty)
        waitFor { Host.visibleText(devices).contains("未检(4)") }
        assertShows(devices, "未检(4)", "高低压开关柜", "结果录入")
    }

    @Test
    fun aDevicesResultIsRecordedFromTheDeviceList() {
        logIn()
        // The task is accepted through the API so the device list can be used right away.
        call("PUT", "sbp/v1/inspect/tasks/1/receipt")
        // The device list takes the task id as a string extra, while the result screen below takes
        // it as an int.
        val devices = open("/sbp/InspectDeviceListAty") { it.withString("task_id_key", "1").withInt("group_id_key", 1) }
        waitFor { Host.visibleText(devices).contains("未检(4)") }
        // Several rows show "结果录入", so the search is limited to the row of the device in question.
        tap(devices, "结果录入", within = row(devices, "低压配电箱"))
        val result = Host.follow(devices)
        assertTrue(result is InspectResultAty)
        assertShows(result, "低压配电箱")

        tap(result, "不通过")
        // The fault is reported from the result screen as a work order linked to the device.
        tap(result, "快速报障")
        val create = Host.follow(result)
        assertTrue(create is SbpCreateOrderAty)
        // The last six digits of nanoTime make the title unique, so single() below finds exactly
        // this test's order among tickets left by other runs.
        val title = "配电箱跳闸" + System.nanoTime().toString().takeLast(6)
        waitFor { titleField(create.window.decorView) != null }
        titleField(create.window.decorView)!!.apply { requestFocus(); setText(title) }
        tap(create, "提交")
        // Each round also runs later(), so delayed tip dialogs close and the screen can finish.
        waitFor { later(500); create.isFinishing }
        assertTrue(Host.visibleText(create).toString(), create.isFinishing)
        val tickets = call("GET", "_stub/tickets") as JSONArray
        val order = (0 until tickets.length()).map { tickets.getJSONObject(it) }.single { it.getString("brief") == title }

        tap(result, "确定")
        assertShows(result, "提交成功")
        later(1000)
        assertTrue(result.isFinishing)
        // Results are stored under the device's record id. A failed result is kept as 2, and its
        // linked order number must match the new ticket.
        val kept = task(1).getJSONObject("results").getJSONObject("102")
        assertEquals(2, kept.getInt("result"))
        assertEquals(order.getString("ticketSn"), kept.getJSONArray("orders").getJSONObject(0).get("orderSn").toString())
        // Recording a result leaves the task at status 4.
        assertEquals(4, task(1).getInt("status"))
    }

    @Test
    fun aDeviceThatNeedsAPhotoCannotBeSubmittedWithoutOneAndADeviceOutsideTheTaskIsRefused() {
        logIn()
        call("PUT", "sbp/v1/inspect/tasks/1/receipt")
        val forced = open("/sbp/InspectResultAty") { it.withInt("task_id_key", 1).withInt("record_id_key", 202).withString("device_name_key", "二层消防栓") }
        Host.settle(1000)
        // Device 202 needs a photo: its photo row is marked with "*", and confirm stays disabled
        // while no photo is present.
        assertShows(forced, "*", "现场照片")
        assertFalse(forced.findViewById<View>(R.id.btnBottom).findViewById<View>(R.id.tvConfirm).isEnabled)

        open("/sbp/InspectResultAty") { it.withInt("task_id_key", 1).withInt("record_id_key", 301).withString("device_name_key", "生活水泵") }
        Host.settle(1000)
        // Device 301 is not part of task 1. Opening its result screen is refused with a toast, and
        // nothing is stored.
        assertEquals("该设备不在此巡检任务中", lastToast())
        assertFalse(task(1).getJSONObject("results").has("301"))
    }

    @Test
    fun completingBeforeEveryDeviceIsDoneIsRefusedThenTheTaskGoesToAudit() {
        logIn()
        call("PUT", "sbp/v1/inspect/tasks/1/receipt")
        // Three of the four devices are passed through the API without a photo, leaving 202, which
        // needs one, undone. That gives the "(3/4)" below.
        for (device in listOf(101, 102, 201)) call("POST", "sbp/v1/inspect/tasks/device_handle", """{"taskId":1,"recordId":$device,"result":1,"photo":""}""")
        val detail = detail(1)
        assertShows(detail, "巡检中", "巡检设备清单 (3/4)", "处理", "更多")
        tap(detail, "处理")
        val complete = Host.follow(detail)
        assertTrue(complete is InspectCompleteProcessAty)
        complete.findViewById<EditText>(R.id.etInput).setText("设备运行良好")
        tap(complete, "提交")
        // The refusal counts the devices left, here one, and the status stays at 4.
        assertEquals("还有1台设备未巡检，请先完成巡检", lastToast())
        assertEquals(4, task(1).getInt("status"))

        // The last device is passed with a photo URL on the backend's lzm-oss path, so all four
        // are done.
        call("POST", "sbp/v1/inspect/tasks/device_handle", """{"taskId":1,"recordId":202,"result":1,"photo":"${base}lzm-oss/x.jpg"}""")
        tap(complete, "提交")
        assertShows(complete, "提交成功")
        // Completion moves the status to 6, and the newest trace holds the text typed on the
        // completion screen.
        assertEquals(6, task(1).getInt("status"))
        assertEquals("设备运行良好", task(1).getJSONArray("traces").let { it.getJSONObject(it.length() - 1) }.getString("description"))
    }

    @Test
    fun theAuditorPassesATaskWaitingForAudit() {
        logIn()
        // Task 3 starts out waiting for audit. Submitting the audit moves it to status 7.
        val detail = detail(3)
        assertShows(detail, "待审核", "审核")
        tap(detail, "审核")
        val audit = Host.follow(detail)
        assertTrue(audit is InspectAuditAty)
        tap(audit, "提交")
        assertShows(audit, "审核完成")
        assertEquals(7, task(3).getInt("status"))
    }

    @Test
    fun theDispatcherGivesATaskToAnInspectorPickedFromTheTasksStaff() {
        logIn()
        val detail = detail(2)
        tap(detail, "派单")
        val assign = Host.follow(detail)
        assertTrue(assign is PatrolAssignAty)
        assign.findViewById<View>(R.id.viewChoose).performClick()
        Host.settle(1000)
        val picker = Host.follow(assign)
        waitFor { Host.visibleText(picker).contains("王五") }
        tap(picker, "王五")
        picker.findViewById<View>(R.id.btnBottom).findViewById<View>(R.id.tvConfirm).performClick()
        // Robolectric does not pass one activity's result back to another on its own, so the
        // picker's result intent is delivered to the assign screen by hand.
        shadowOf(assign).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        Host.settle(500)
        assertShows(assign, "王五")
        assign.findViewById<View>(R.id.btnBottom).findViewById<View>(R.id.tvConfirm).performClick()
        Host.settle(1000)

        assertShows(assign, "派单成功")
        // The picked staff member has user id 3. Dispatching stores that inspector and sets the
        // status to 2.
        assertEquals(3, task(2).getInt("inspector"))
        assertEquals(2, task(2).getInt("status"))
    }

    @Test
    fun anInspectionPushOpensItsTask() {
        val main = logIn()
        // The payload's type and ticketId are what the receiver uses to open task 4's detail, as
        // if the user tapped the notification.
        MyMessageReceiver().onNotificationOpened(Host.app, "巡检任务", "您有新的巡检任务",
            JSONObject(mapOf("type" to "33", "ticketId" to "4")).toString())
        val detail = Host.follow(main)
        Host.settle(1000)
        assertTrue(detail is InspectDetailAty)
        assertShows(detail, "电梯机房巡检", "协同处理")
    }

    @Test
    fun theStatusFilterAndTheSearchNarrowTheList() {
        logIn()
        val list = open("/sbp/SbpInspectAty") {}
        waitFor { Host.visibleText(list).contains("待办(4)") }
        // The list's only extra title bar button opens the status filter.
        barImages(list).single().performClick()
        Host.settle(1000)
        val filter = Host.follow(list)
        assertTrue(filter is SbpInspectFilterAty)
        waitFor { Host.visibleText(filter).contains("待派单") }
        tap(filter, "待派单")
        tap(filter, "确定")
        // As above, the filter's result is delivered back to the list by hand.
        shadowOf(list).receiveResult(filter.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        Host.settle(1500)
        // Only one to-do task has the picked status, and the list shows the active filter in its
        // label.
        assertShows(list, "待办(1)", "消防设施周检", "筛选：类型（待派单）")
        assertFalse(Host.visibleText(list).contains("配电房月度巡检"))

        list.findViewById<View>(R.id.llSearch).performClick()
        Host.settle(500)
        val search = Host.follow(list)
        assertTrue(search is SbpInspectSearchAty)
        search.findViewById<EditText>(R.id.etSearch).setText("水泵")
        // The search suggestion row repeats the typed text inside quotes, and tapping it runs the
        // search.
        tap(search, "搜索\"水泵\"")
        assertShows(search, "水泵房巡检")
        assertFalse(Host.visibleText(search).contains("消防设施周检"))
    }

    @Test
    fun theDeviceListFiltersByTypeSearchesAndShowsADevicesDetail() {
        logIn()
        call("PUT", "sbp/v1/inspect/tasks/1/receipt")
        val devices = open("/sbp/InspectDeviceListAty") { it.withString("task_id_key", "1").withInt("group_id_key", 1) }
        waitFor { Host.visibleText(devices).contains("未检(4)") }
        // top_bar_right_icon opens the device type filter and top_bar_right_icon1 opens the device
        // search.
        devices.findViewById<View>(R.id.top_bar_right_icon).performClick()
        later(500)
        waitFor { Host.visibleText(devices).contains("消防栓") }
        tap(devices, "消防栓")
        tap(devices, "确定")
        later(500)
        waitFor { Host.visibleText(devices).contains("未检(2)") }
        // Two of the four devices are of the picked type, so the to-do count drops from 4 to 2.
        assertShows(devices, "未检(2)", "筛选：类型（消防栓）", "一层消防栓", "二层消防栓")
        assertFalse(Host.visibleText(devices).contains("高低压开关柜"))

        tap(devices, "一层消防栓")
        val device = Host.follow(devices)
        assertTrue(device is InspectDeviceDetailAty)
        assertShows(device, "XF-201", "水带", "完好")

        devices.findViewById<View>(R.id.top_bar_right_icon1).performClick()
        Host.settle(500)
        val search = Host.follow(devices)
        assertTrue(search is InspectDeviceSearchAty)
        search.findViewById<EditText>(R.id.etSearch).setText("配电")
        tap(search, "搜索\"配电\"")
        assertShows(search, "低压配电箱", "设备编号：PD-102")
        assertFalse(Host.visibleText(search).contains("一层消防栓"))
    }

    @Test
    fun theInspectorHandsTheTaskToAnotherInspectorWhoThenHasToAcceptIt() {
        logIn()
        call("PUT", "sbp/v1/inspect/tasks/1/receipt")
        val detail = detail(1)
        tap(detail, "更多")
        tap(detail, "转交")
        val transfer = Host.follow(detail)
        assertTrue(transfer is PatrolReAssignConfirmAty)
        transfer.findViewById<View>(R.id.viewChoose).performClick()
        Host.settle(1000)
        val picker = Host.follow(transfer)
        waitFor { Host.visibleText(picker).contains("王五") }
        tap(picker, "王五")
        shadowOf(transfer).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        Host.settle(500)
        transfer.findViewById<EditText>(R.id.etInput).setText("临时有事")
        confirm(transfer)

        assertShows(transfer, "转交成功")
        // The transfer sets the inspector to user 3 and puts the status back to 2, so the new
        // inspector has to accept the task again.
        assertEquals(listOf(3, 2), task(1).let { listOf(it.getInt("inspector"), it.getInt("status")) })
    }

    @Test
    fun theInspectorAddsACollaboratorWhoThenHandlesHisPart() {
        logIn()
        call("PUT", "sbp/v1/inspect/tasks/1/receipt")
        val detail = detail(1)
        tap(detail, "更多")
        tap(detail, "添加协同人")
        val add = Host.follow(detail)
        assertTrue(add is PatrolCooperatorConfirmAty)
        add.findViewById<View>(R.id.viewChoose).performClick()
        Host.settle(500)
        // The contact picker hands back whom the user ticked: here 赵六 of the task's staff.
        val picker = shadowOf(Host.app).nextStartedActivity
        val staff = call("GET", "sbp/v1/inspect/tasks/1/persons") as JSONArray
        val chosen = JSONArray((0 until staff.length()).map { staff.getJSONObject(it) }.filter { it.getInt("userId") == 4 })
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("handle_user_list_key", chosen.toString()))
        Host.settle(500)
        confirm(add)
        assertEquals(4, task(1).getJSONArray("collaborators").getJSONObject(0).getInt("userId"))

        // Task 4 is one where the logged-in user is a collaborator, so its detail offers "协同处理".
        val asCollaborator = detail(4)
        tap(asCollaborator, "协同处理")
        val handle = Host.follow(asCollaborator)
        assertTrue(handle is InspectCompleteProcessAty)
        handle.findViewById<EditText>(R.id.etInput).setText("已协助检查曳引机")
        tap(handle, "提交")
        assertShows(handle, "提交成功")
        // Handling marks the first collaborator entry of task 4 as done.
        assertTrue(task(4).getJSONArray("collaborators").getJSONObject(0).getBoolean("done"))
    }

    /** The camera's part: a picture taken, compressed with the app's engine and handed to the app. */
    private fun cameraTakes(screen: Activity) {
        // A 400×300 grey bitmap is saved as a JPEG at quality 90 in the cache directory and used
        // as the taken picture.
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val picture = File(Host.app.cacheDir, "IMG_0003.jpg").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        val config = SelectorProviders.getInstance().selectorConfig
        var compressed: String? = null
        // Runs the picker's configured compress engine on that file and waits until it reports the
        // compressed path. Without that path the result below would carry no compressed file.
        config.compressFileEngine.onStartCompress(screen, arrayListOf(Uri.fromFile(picture)),
            OnKeyValueResultCallbackListener { _, path -> compressed = path })
        waitFor { compressed != null }
        // The result listener is called with one LocalMedia holding both the original and the
        // compressed path, as the picker would call it after the photo is taken.
        config.onResultCallListener.onResult(arrayListOf(LocalMedia().apply {
            setId(3); setPath(picture.path); setRealPath(picture.path); setCompressPath(compressed)
            setCompressed(true); setMimeType("image/jpeg")
        }))
        Host.settle(500)
    }

    /**
     * Pre-order: the first view with a click listener, the given view itself included.
     */
    private fun firstClickable(view: View): View? = when {
        view.hasOnClickListeners() -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { firstClickable(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun aPhotoTakenAndMarkedUpGoesWithTheDevicesResultThroughTheOssStandIn() {
        // Storage and camera permissions are granted before the screen asks, so no permission
        // prompt stops the flow.
        shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        logIn()
        val result = open("/sbp/InspectResultAty") { it.withInt("task_id_key", 1).withInt("record_id_key", 202).withString("device_name_key", "二层消防栓") }
        Host.settle(1000)
        Host.pastPickerGuard()
        // Taps the first clickable view in the photo row, which starts taking a photo. cameraTakes
        // then plays the camera's part.
        firstClickable(result.findViewById(R.id.viewPhoto))!!.performClick()
        Host.idle()
        cameraTakes(result)

        val editor = Host.follow(result)
        assertTrue(editor is SbpEditPhotoAty)
        waitFor { editor.findViewById<View>(R.id.tvComplete).isEnabled }
        val canvas = editor.findViewById<PhotoEditorView>(R.id.photoEditorView)
        val now = SystemClock.uptimeMillis()
        // DOWN, MOVE and UP along the diagonal from (10, 10) to (90, 90) draw a stroke on the
        // editor.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f).forEach { (action, x) ->
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, x, 0))
        }
        editor.findViewById<View>(R.id.tvComplete).performClick()
        waitFor { editor.isFinishing }
        // The edited photo comes back to the result screen through a result delivered by hand.
        shadowOf(result).receiveResult(editor.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        Host.settle(500)
        assertTrue(result.findViewById<View>(R.id.btnBottom).findViewById<View>(R.id.tvConfirm).isEnabled)

        // Refused while the task is not yet taken, then sent again once it is.
        confirm(result)
        // Task 1 has not been accepted yet, so the first submit is refused with a toast. The wait
        // is longer because the photo upload comes first.
        waitFor(15_000) { later(200); lastToast() == "当前不可录入巡检结果" }
        call("PUT", "sbp/v1/inspect/tasks/1/receipt")
        confirm(result)
        waitFor(15_000) { later(200); task(1).getJSONObject("results").has("202") }
        assertTrue("${lastToast()} ${Host.visibleText(result)}", task(1).getJSONObject("results").has("202"))
        val photo = task(1).getJSONObject("results").getJSONObject("202").getString("photo")
        // The key is the URL path without the leading "/" and the lzm-oss/ prefix. For example,
        // ".../lzm-oss/a/b.jpg" gives "a/b.jpg", which must then download as a non-empty file from
        // the backend.
        val key = URL(photo).path.removePrefix("/").removePrefix("lzm-oss/")
        assertTrue(photo, key.isNotEmpty() && URL(base + "lzm-oss/" + key).readBytes().isNotEmpty())
    }

    @Test
    fun theDateRangeLimitsTheListToTheTasksOfThoseDays() {
        logIn()
        val list = open("/sbp/SbpInspectAty") {}
        waitFor { Host.visibleText(list).contains("待办(4)") }
        // A long press on the date button opens the range picker, and confirming keeps its preset
        // range.
        list.findViewById<View>(R.id.top_right_image_id).performLongClick()
        Host.settle(500)
        tap(list, "确定")
        later(500)
        // The to-do list is the SbpInspectFragment whose type is 1. Its start and end times are
        // the range that the picker handed to it.
        val todo = (list as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<SbpInspectFragment>().single { it.type == 1 }
        // The range the picker handed the list (today, as the device's clock has it) asks the stand-in for these.
        val expected = (call("GET", "sbp/v1/inspect/tasks?type=1&pageNum=1&pageSize=10&startTime=${todo.startTime}&endTime=${todo.endTime}") as JSONObject).getInt("total")
        waitFor { Host.visibleText(list).contains("待办($expected)") }
        assertShows(list, "待办($expected)")
        // A range must have been set, and it must leave out at least one of the four to-do tasks.
        assertTrue(todo.startTime != null && expected < 4)
    }
}

/*
 * Robolectric tests that drive the app's work-order screens against the HTTP backend that Host
 * starts on the loopback port, then check both what the screens show and the ticket record the
 * backend keeps. Each test seeds tickets through the `_stub/tickets` control path, or moves them
 * on through the REST action paths with a user's login token. It then logs in on the real login
 * screen, moves through the app by tapping home shortcuts or shown text, and asserts on texts,
 * toasts and the kept ticket. Every helper polls with a deadline, calling Host.settle between
 * looks, because screens load asynchronously. start() must run before logIn, and switching users
 * needs SpAccessor.logout before the next logIn.
 */
package cn.welverex.sbp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.push.ali.MyMessageReceiver
import cn.welverex.sbp.bean.home.HomePageBean
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.dialog.KanBanHomeTipDialog
import cn.welverex.sbp.dialog.NfcDialog
import cn.welverex.sbp.dialog.UpdatePwdDialog
import cn.welverex.sbp.dialog.UserInfoDialog
import cn.welverex.sbp.ui.home.SbpHomeFragment
import cn.welverex.sbp.ui.home.dynamic.SbpDynamicAct
import cn.welverex.sbp.ui.home.handle.SbpHandleAty
import cn.welverex.sbp.ui.home.handle.SbpHandleFragment
import cn.welverex.sbp.ui.home.todo.SbpToDoAty
import cn.welverex.sbp.ui.home.order.SbpCreateOrderAty
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import cn.welverex.sbp.ui.home.order.SbpOrderTypeActivity
import cn.welverex.sbp.ui.workbench.SbpWorkBeanchFragment
import cn.welverex.sbp.ui.home.inspect.SbpInspectAty
import cn.welverex.sbp.ui.home.inspect.SbpInspectFragment
import cn.welverex.sbp.ui.home.inspect.detail.InspectDeviceListAty
import cn.welverex.sbp.bean.home.HomeApplication
import cn.welverex.sbp.ui.login.LoginActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Work orders (工单) through the app's own screens, with the backend stand-in keeping the orders:
 * create, the lists, the detail, the action bar's path, assign, and the refusals the app shows.
 */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {

    /**
     * Runs before every test: the backend has to be up before any screen or `call` reaches it, and
     * the agreement flag has to be stored before logIn launches the first activity.
     */
    @Before
    fun start() {
        Host.startBackend()
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
    }

    // ------------------------------------------------------------ helpers

    /** Logs in on the app's login screen and returns the main screen. */
    private fun logIn(phone: String = "13800000000"): FragmentActivity {
        // The launcher intent of the app's own package opens the first screen; the cast fails the
        // test at once if that screen is not LoginActivity.
        val login = Host.launch(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!) as LoginActivity
        login.findViewById<EditText>(R.id.sbp_et_phone)!!.setText(phone)
        login.findViewById<EditText>(R.id.sbp_etPwd)!!.setText("123456")
        login.findViewById<TextView>(R.id.sbp_btnLogin)!!.performClick()
        // The 2 s settle gives the login request time to reach the backend and its answer time to
        // start the next screen; follow then returns that screen, cast because callers need its
        // supportFragmentManager.
        Host.settle(2000)
        return Host.follow(login) as FragmentActivity
    }

    /** Taps a shortcut of the home page once the page shows it. */
    private fun home(main: FragmentActivity, id: Int): Activity {
        // Polls for up to 10 s. singleOrNull yields null while zero or several home fragments
        // exist, and `isShown` stays false until the shortcut and all its ancestors are visible,
        // so both cases keep the loop waiting.
        val end = System.currentTimeMillis() + 10000
        while (main.supportFragmentManager.fragments.filterIsInstance<SbpHomeFragment>().singleOrNull()?.view?.findViewById<View>(id)?.isShown != true) {
            check(System.currentTimeMillis() < end) { "no home shortcut: ${Host.visibleText(main)}" }
            Host.settle(200)
        }
        // `single()` cannot fail here, because the loop only exits after seeing exactly one home
        // fragment.
        main.supportFragmentManager.fragments.filterIsInstance<SbpHomeFragment>().single().requireView().findViewById<View>(id).performClick()
        return Host.follow(main)
    }

    /** Waits until the screen shows all these texts. */
    private fun shows(activity: Activity, vararg texts: String): Boolean {
        // Returns false instead of throwing so callers can wrap it in assertTrue, and prints what
        // was visible to help diagnose a failure. containsAll compares whole entries, so each text
        // must equal one visible text exactly; a substring does not count.
        val end = System.currentTimeMillis() + 8000
        while (!Host.visibleText(activity).containsAll(texts.toList())) {
            if (System.currentTimeMillis() > end) {
                println("${activity.javaClass.simpleName} shows ${Host.visibleText(activity)}")
                return false
            }
            Host.settle(200)
        }
        return true
    }

    /** Taps the screen's bottom button. */
    private fun bottomButton(activity: Activity): Activity {
        // The bottom bar is a compound view, so its tappable part is the tvConfirm inside
        // btnBottom, not btnBottom itself.
        activity.findViewById<View>(R.id.btnBottom).findViewById<View>(R.id.tvConfirm).performClick()
        Host.settle(1000)
        return Host.follow(activity)
    }

    /** Lets the clock run, as the screens' timed tips wait for it. */
    private fun pass(millis: Long = 1000) {
        // idleFor moves the main looper's clock forward and runs every message posted with a delay
        // inside that span, for example a tip shown for 1000 ms. The settle afterwards lets work
        // started by those messages finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        Host.settle(300)
    }

    /**
     * Depth-first search in child order that skips any view not shown, returning the first
     * matching TextView. EditText is a TextView, so the create tests use it to find the title
     * field by its hint.
     */
    private fun find(view: View, match: (TextView) -> Boolean): TextView? = when {
        !view.isShown -> null
        view is TextView && match(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), match) }.firstOrNull()
        else -> null
    }

    /** Taps the shown text (or the row holding it) on the screen, or in the dialog on top. */
    private fun tap(activity: Activity, text: String): Activity {
        // The top dialog's window is searched before the activity's, so when the same text sits
        // both in a dialog and on the screen under it, the dialog's copy is tapped.
        fun look() = listOfNotNull(Host.topDialog()?.window?.decorView, activity.window.decorView).asSequence()
            .mapNotNull { find(it) { t -> t.text.toString() == text } }.firstOrNull()
        val end = System.currentTimeMillis() + 8000
        var view: View? = look()
        while (view == null && System.currentTimeMillis() < end) {
            Host.settle(200)
            view = look()
        }
        // After the 8 s deadline the test fails with the screen's visible texts in the message.
        check(view != null) { "no \"$text\" on ${activity.javaClass.simpleName}: ${Host.visibleText(activity)}" }
        // A text label often has no listener of its own, so the loop climbs to the nearest
        // ancestor that has one, such as a list row. At the root the parent is no longer a View,
        // so the root itself gets the click.
        while (!view!!.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        // The 1 s settle lets any screen the click started come up, so follow can return it, or
        // return the same activity if nothing new started.
        Host.settle(1000)
        return Host.follow(activity)
    }

    /** The shown view of that id (a pager keeps its pages' views side by side). */
    private fun shown(activity: Activity, id: Int): View {
        // Returns the first view with that id that is actually shown, in child order. findViewById
        // would return the first match even on a hidden pager page.
        fun look(view: View): View? = when {
            !view.isShown -> null
            view.id == id -> view
            view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { look(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        // Fails with the id's resource entry name so the message names the missing view.
        return look(activity.window.decorView) ?: error("no shown view ${activity.resources.getResourceEntryName(id)}")
    }

    /** Taps the title bar's right-hand icon (the filter). */
    private fun titleIcon(activity: Activity): Activity {
        // Matches the first clickable ImageView shown inside the title bar other than the back
        // icon. A hidden ViewGroup does not need its own check: `isShown` on its children is
        // already false.
        fun look(view: View): View? = when {
            view is android.widget.ImageView && view.isShown && view.hasOnClickListeners() && view.id != cn.welverex.lzm.common.R.id.left_back_icon -> view
            view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { look(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        // The title bar is found with `shown` because each pager page can carry its own title bar.
        look(shown(activity, R.id.titleBar))!!.performClick()
        return Host.follow(activity)
    }

    /** Hands the result of a finished screen back to the screen that asked for it. */
    private fun back(from: Activity, to: Activity): Activity {
        // Robolectric does not deliver results between activities by itself. receiveResult looks
        // up the request code that `to` used to start `from` by matching from.intent, then passes
        // the finished screen's result code and data to onActivityResult. The assertion checks
        // that `from` has already called finish.
        assertTrue(from.isFinishing)
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        Host.settle(1500)
        return to
    }

    /**
     * setText still runs the field's TextWatchers, so anything bound to the text, such as a submit
     * button's enabled state, updates as if the user typed.
     */
    private fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    /**
     * The app's toasts carry a custom view, so the message is read from its tvContent. This gives
     * null when no toast was shown, and it may return an older toast if the latest step showed
     * none.
     */
    private fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent)?.text?.toString()

    /**
     * Plain HttpURLConnection to the backend on the loopback port. The token goes in a `token`
     * header when given, and a body is sent as JSON. Responses of 400 and above are read from
     * errorStream so refusals still parse. Any body that is not a JSON object throws
     * JSONException.
     */
    private fun call(method: String, path: String, body: String? = null, token: String? = null): JSONObject {
        val connection = URL("http://127.0.0.1:${Host.BACKEND_PORT}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("token", it) }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JSONObject(stream.bufferedReader().readText())
    }

    /**
     * Logs in over the API with the shared test password and returns `data.token` for use with
     * `call`.
     */
    private fun tokenOf(phone: String) =
        call("POST", "tenant/v1/users/login", """{"phone":"$phone","password":"123456"}""").getJSONObject("data").getString("token")

    /** An order made by another user, as the stand-in's test control makes it. */
    private fun order(title: String, creatorId: Int = 3, userIds: List<Int> = listOf(), ccIds: List<Int> = listOf(),
                      app: String = "repair"): JSONObject =
        call("POST", "_stub/tickets", JSONObject().put("creatorId", creatorId).put("title", title).put("applicationKey", app)
            .put("userIds", JSONArray(userIds)).put("ccIds", JSONArray(ccIds)).toString()).getJSONObject("data")

    /**
     * Fetches the full ticket list on every call, so each assertion sees the state after the
     * latest action. `single` throws if no ticket, or more than one, has that ticketSn.
     */
    private fun kept(sn: String): JSONObject {
        val all = call("GET", "_stub/tickets").getJSONArray("data")
        return (0 until all.length()).map { all.getJSONObject(it) }.single { it.getString("ticketSn") == sn }
    }

    /**
     * Tickets created through the app are found by their `brief` field, which holds the typed
     * title. Together with nonce this gives exactly one match.
     */
    private fun keptByTitle(title: String): JSONObject {
        val all = call("GET", "_stub/tickets").getJSONArray("data")
        return (0 until all.length()).map { all.getJSONObject(it) }.single { it.getString("brief") == title }
    }

    /**
     * Keeps the last six digits of System.nanoTime; for example 123456789012 gives "789012".
     * Appended to titles so each test run's titles differ.
     */
    private fun nonce() = System.nanoTime().toString().takeLast(6)

    // ------------------------------------------------------------ jobs

    @Test
    fun anOrderCreatedFromItsTypeShowsInSentAndInTheDispatchersToDo() {
        val main = logIn()
        // The create shortcut opens the screen that lists order types before the form.
        val types = home(main, R.id.tvCreateItem)
        assertTrue(types is SbpOrderTypeActivity)
        assertTrue(shows(types, "创建工单", "报修", "投诉"))

        val create = tap(types, "投诉")
        assertTrue(create is SbpCreateOrderAty)
        assertTrue(shows(create, "投诉", "*标题", "默认流程", "自定义流程", "派单", "处理", "审核"))
        val title = "电梯异响" + nonce()
        // The title field is found by its hint rather than an id. The cast throws if no shown
        // EditText has that hint.
        val field = find(create.window.decorView) { it is EditText && it.hint?.toString() == "请输入标题" } as EditText
        field.requestFocus()
        field.setText(title)
        tap(create, "提交")
        val end = System.currentTimeMillis() + 8000
        // Submitting finishes the create screen only after the backend answers. Each round moves
        // the clock 500 ms, for up to 8 s of real time.
        while (!create.isFinishing && System.currentTimeMillis() < end) pass(500)
        // On failure the message holds the screen's texts, the last toast and every kept ticket,
        // to show where the submission stopped.
        assertTrue("${Host.visibleText(create)} ${lastToast()} ${call("GET", "_stub/tickets")}", create.isFinishing)

        val ticket = keptByTitle(title)
        // Choosing the complaint type is stored as applicationKey "complaint". The logged-in user
        // is id 1 here, recorded both as creator and as the only handler.
        assertEquals("complaint", ticket.getString("applicationKey"))
        assertEquals(1, ticket.getInt("creatorId"))
        assertEquals("[1]", ticket.getJSONArray("handlerIds").toString())

        // The Sent list row shows the title, the ticket number the backend assigned, and the
        // status text.
        assertTrue(shows(home(main, R.id.ivSend), title, ticket.getString("ticketSn"), "待派单"))
        assertTrue(shows(home(main, R.id.ivToDo), title))
    }

    @Test
    fun theWorkbenchListsTheOrderApplicationsAndOneOpensItsType() {
        val main = logIn()
        // Tab index 1 of the main screen's TabLayout holds the workbench fragment. The settle lets
        // that fragment load its applications.
        main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Host.settle(1500)
        val apps = main.supportFragmentManager.fragments.filterIsInstance<SbpWorkBeanchFragment>().single().requireView().findViewById<ViewGroup>(R.id.flApp)
        val entries = (0 until apps.childCount).map { apps.getChildAt(it) }
        // Each entry in flApp carries its HomeApplication as the view tag, so the order and names
        // are read straight from the tags.
        assertEquals(listOf("报修", "投诉"), entries.map { (it.tag as HomeApplication).applicationName })
        assertTrue(entries.all { it.isShown })
        entries[1].performClick()
        val type = Host.follow(main)
        assertTrue(type is SbpOrderTypeActivity)
        assertTrue(shows(type, "投诉"))
    }

    @Test
    fun anEmptyRequiredFieldKeepsTheCreateScreenWithItsMessage() {
        val main = logIn()
        // Opens the create screen directly with every text argument empty, so the title field
        // starts blank.
        SbpCreateOrderAty.lunch(main, "", "", "1", "", taskId = 0, operation = 0)
        val create = Host.follow(main)
        assertTrue(shows(create, "报修", "提交"))
        tap(create, "提交")
        // A refused submit must not finish the screen, and the toast text must mention the title
        // field.
        assertTrue(!create.isFinishing)
        assertTrue(lastToast().orEmpty().contains("标题"))
    }

    @Test
    fun anOrderIsAcceptedStartedCompletedAndAuditedFromTheDetailsActionBar() {
        val title = "水管漏水" + nonce()
        // Seeded by user 3 with the logged-in user (id 1) as handler, so the order waits in that
        // user's to-do list.
        val sn = order(title, userIds = listOf(1)).getString("ticketSn")
        val main = logIn()
        var detail = tap(home(main, R.id.ivToDo), title)
        assertTrue(detail is SbpOrderDetailAty)
        assertTrue(shows(detail, "报修", title, "王五 提交了工单", "接单"))

        detail = tap(detail, "接单")
        // Taking the order raises a question dialog. tap searches the dialog first, so the next
        // tap hits its start button.
        assertTrue(shows(detail, "接单成功，是否开始处理？"))
        detail = tap(detail, "开始处理")
        pass()
        // Each action moves the kept status to a new code; the test pins the codes 4, 6 and 7
        // after start, complete and audit.
        assertEquals(4, kept(sn).getInt("status"))
        assertTrue(shows(detail, "张三 开始处理", "处理"))

        val complete = tap(detail, "处理")
        type(complete, R.id.etInput, "已更换阀门")
        bottomButton(complete)
        pass()
        // Completing returns to the detail screen, which follow picks up from the finished
        // complete screen.
        detail = Host.follow(complete)
        assertEquals(6, kept(sn).getInt("status"))
        assertTrue(detail is SbpOrderDetailAty)
        assertTrue(shows(detail, "张三 处理完成", "已更换阀门", "审核"))

        val audit = tap(detail, "审核")
        bottomButton(audit)
        pass()
        detail = Host.follow(audit)
        assertEquals(7, kept(sn).getInt("status"))
        assertTrue(shows(detail, "张三 审核通过，工单完成"))
    }

    @Test
    fun assigningAnOrderPutsItInTheOtherUsersToDo() {
        val title = "门禁故障" + nonce()
        // Seeded with no handlers, so the logged-in user sees it as an order still to dispatch.
        val sn = order(title).getString("ticketSn")
        val main = logIn()
        val detail = tap(home(main, R.id.ivToDo), title)

        val users = tap(detail, "派单")
        assertTrue(shows(users, "李四", "王五", "赵六"))
        tap(users, "李四")
        // The confirm label carries the picked and listed counts, and must match exactly for the
        // tap to find it.
        val opinion = tap(users, "确定(1/3)")
        type(opinion, R.id.etOpinion, "请今日处理")
        bottomButton(opinion)
        pass()
        // The kept handler list now holds only the picked user's id, 2.
        assertEquals("[2]", kept(sn).getJSONArray("handlerIds").toString())
        assertTrue(shows(Host.follow(opinion), "张三 派单给 李四", "请今日处理"))

        // Clears the stored login so that logIn can sign in as the second user.
        SpAccessor.logout()
        val other = logIn("13800000001")
        assertTrue(shows(home(other, R.id.ivToDo), title, "待接单"))
    }

    @Test
    fun aRecallTheOrderNoLongerAllowsIsRefusedWithTheStandInsMessage() {
        val title = "空调漏水" + nonce()
        // The logged-in user is the creator and user 2 the handler, so the order appears in the
        // creator's Sent list.
        val sn = order(title, creatorId = 1, userIds = listOf(2)).getString("ticketSn")
        val main = logIn()
        val detail = tap(home(main, R.id.ivSend), title)
        assertTrue(shows(detail, "撤回"))
        // meanwhile the handler takes it
        val taken = call("PUT", "sbp/tik/v2/tickets/$sn/tasks/${kept(sn).getString("taskId")}/actions/take", "{}", tokenOf("13800000001"))
        assertEquals(200, taken.getInt("code"))

        tap(detail, "撤回")
        tap(detail, "确定")
        // The refusal text is the backend's message passed through to the toast, and the kept
        // status stays at 3.
        assertEquals("工单当前状态（待处理）不能撤回", lastToast())
        assertEquals(3, kept(sn).getInt("status"))
    }

    @Test
    fun theToDoListFiltersByTypeAndItsSearchFindsAnOrderByNumber() {
        val repair = "窗户破损" + nonce()
        val complaint = "噪音投诉" + nonce()
        // One repair and one complaint order, both handled by the logged-in user, so the filter
        // can be seen removing one.
        order(repair, userIds = listOf(1))
        val sn = order(complaint, userIds = listOf(1), app = "complaint").getString("ticketSn")
        val main = logIn()
        val todo = home(main, R.id.ivToDo)
        assertTrue(shows(todo, repair, complaint))

        val filter = titleIcon(todo)
        assertTrue(shows(filter, "全部", "报修", "投诉"))
        tap(filter, "投诉")
        filter.findViewById<View>(R.id.tvConfirm).performClick()
        // The filter screen returns its choice through an activity result, which back delivers to
        // the to-do screen.
        back(filter, todo)
        assertTrue(shows(todo, complaint, "筛选：类型(投诉)"))
        assertFalse(Host.visibleText(todo).contains(repair))

        shown(todo, R.id.llSearch).performClick()
        val search = Host.follow(todo)
        // Searching by the exact ticket number finds only that order.
        search.findViewById<EditText>(R.id.etSearch).setText(sn)
        search.findViewById<View>(R.id.llInput).performClick()
        assertTrue(shows(search, complaint, sn))
        assertFalse(Host.visibleText(search).contains(repair))

        // A number that matches no ticket must leave the earlier result off the screen.
        search.findViewById<EditText>(R.id.etSearch).setText("999999")
        search.findViewById<View>(R.id.llInput).performClick()
        Host.settle(1500)
        assertFalse(Host.visibleText(search).contains(complaint))
    }

    @Test
    fun copiedOrdersShowUnreadAndCanAllBeMarkedRead() {
        val title = "抄送通知" + nonce()
        // User 1 is only on the copy list, so the order shows in Copied rather than in to-do.
        val sn = order(title, ccIds = listOf(1)).getString("ticketSn")
        val main = logIn()
        val copy = home(main, R.id.ivCopy)
        assertTrue(shows(copy, title, "只看未读", "全部已读"))
        // Switches to unread only; the order is still unread, so it stays listed.
        shown(copy, R.id.LlCheckView).performClick()
        assertTrue(shows(copy, title))

        tap(copy, "全部已读")
        // This is a substring test on the JSON text, so "[1]" and, for example, "[12]" would both
        // pass.
        assertTrue(kept(sn).getJSONArray("readBy").toString().contains("1"))
        assertTrue(shows(copy, "抄送我的"))
    }

    @Test
    fun theDetailShowsTheFormTracesAndCountdownAndTheCreatorRevokesAnOrderNotYetTaken() {
        val title = "照明损坏" + nonce()
        // Created by the logged-in user with no handlers, so it waits for dispatch and its creator
        // may revoke it.
        val sn = order(title, creatorId = 1).getString("ticketSn")
        val main = logIn()
        val detail = tap(home(main, R.id.ivSend), title)
        assertTrue(shows(detail, "张三", "待派单", sn, "标题", title, "张三 提交了工单", "等待派单", "撤销"))
        // The countdown text changes every second, so only its fixed prefix is matched.
        assertTrue(Host.visibleText(detail).any { it.startsWith("距离1级超时上报督办还有") })

        tap(detail, "撤销")
        tap(detail, "确定")
        pass(2000)
        // Revoking moves the kept status to code 8.
        assertEquals(8, kept(sn).getInt("status"))
        assertTrue(shows(detail, "已撤销", "张三 撤销了工单"))
    }

    @Test
    fun theKanbanCountsYesterdaysOrdersWithTheirRates() {
        // Yesterday at 00:00:00.000 local time; for example, run on any day at 15:30, this gives
        // the day before at midnight.
        val yesterday = java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.DATE, -1)
            set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0)
        }.timeInMillis
        // Seeds with `createdAt` set to yesterday so the kanban's yesterday range counts these
        // tickets; no applicationKey is sent.
        fun made(title: String, userIds: List<Int>, creatorId: Int = 3) = call("POST", "_stub/tickets", JSONObject()
            .put("creatorId", creatorId).put("title", title).put("userIds", JSONArray(userIds)).put("createdAt", yesterday)
            .toString()).getJSONObject("data").getString("ticketSn")
        made("昨日待接单", listOf(2))
        val done = made("昨日已完成", listOf(2))
        val revoked = made("昨日已撤销", listOf(2), creatorId = 1)
        // A local copy of the class's act: it posts an action on the ticket's current task with
        // the given user's token and requires code 200.
        fun act(sn: String, phone: String, action: String, body: String = "{}") =
            assertEquals(200, call("PUT", "sbp/tik/v2/tickets/$sn/tasks/${kept(sn).getString("taskId")}/actions/$action", body, tokenOf(phone)).getInt("code"))
        // One ticket stays untaken, one is taken, begun and completed by user 2 and audited by
        // user 1, and one is revoked by its creator, user 1.
        act(done, "13800000001", "take")
        act(done, "13800000001", "beginDeal")
        act(done, "13800000001", "complete", """{"commentText":"好了","commentPicture":[]}""")
        act(done, "13800000000", "audit", """{"auditResult":true,"commentText":"","commentPicture":[]}""")
        assertEquals(200, call("PUT", "sbp/tik/v2/tickets/$revoked/actions/revoke", "{}", tokenOf("13800000000")).getInt("code"))

        val main = logIn()
        // Tab index 2 holds the kanban; choosing the yesterday range reloads its counts.
        main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        Host.settle(1500)
        tap(main, "昨日")
        Host.settle(1500)
        fun number(id: Int) = shown(main, id).let { (it as TextView).text.toString() }
        // Three tickets in all, split one each into running, completed and invalid. The completion
        // rate 33.33% matches one completed out of three, shown to two decimals.
        assertEquals("3", number(R.id.tvOrderAllNum))
        assertEquals("1", number(R.id.tvRunningNum))
        assertEquals("1", number(R.id.tvCompletedNum))
        assertEquals("1", number(R.id.tvInvalidNum))
        assertEquals("33.33%", number(R.id.tvRateNum))
        assertEquals("50%", number(R.id.tvResponseNum))
        assertTrue(shows(main, "报修"))
    }

    @Test
    fun anOrderOpensFromItsHomeRowAndFromAWorkOrderPush() {
        val title = "燃气报警" + nonce()
        val sn = order(title, userIds = listOf(1)).getString("ticketSn")
        val main = logIn()
        // The home page lists the to-do order itself, so tapping its title opens the detail screen
        // without a shortcut.
        val detail = tap(main, title)
        assertTrue(detail is SbpOrderDetailAty)
        assertTrue(shows(detail, sn, title, "待接单"))

        // Opening a push notification whose payload has a type and a detailId starts a new detail
        // screen for that ticket on top of the current one.
        MyMessageReceiver().onNotificationOpened(Host.app, "新工单", title, """{"type":"32","detailId":"$sn"}""")
        val pushed = Host.follow(detail)
        assertTrue(pushed is SbpOrderDetailAty && pushed !== detail)
        assertTrue(shows(pushed, sn, title, "接单"))
        // A notice that names no type opens nothing.
        MyMessageReceiver().onNotificationOpened(Host.app, "物业通知", "明日停水", "{}")
        // The home list's second page of one row is the second row.
        var paged: ListResponse<HomePageBean>? = null
        // observeForever keeps the observer without a lifecycle; only a Success state stores the
        // page. Page 2 with size 1 must return pageNum 2 and one row.
        SbpVm().homePage(2, 1).observeForever { if (it.state == ResourceState.Success) paged = it.data }
        Host.settle(500)
        assertEquals(listOf(2, 1), listOf(paged!!.pageNum, paged!!.list.size))
    }

    @Test
    fun theHandlerTransfersAnOrderAndThenCommentsOnIt() {
        val title = "墙面渗水" + nonce()
        val sn = order(title, userIds = listOf(1)).getString("ticketSn")
        // The handler takes the order through the API first, so the detail screen offers start and
        // the More menu.
        assertEquals(200, call("PUT", "sbp/tik/v2/tickets/$sn/tasks/${kept(sn).getString("taskId")}/actions/take", "{}",
            tokenOf("13800000000")).getInt("code"))
        val main = logIn()
        var detail = tap(home(main, R.id.ivToDo), title)
        assertTrue(shows(detail, "开始处理", "更多"))
        tap(detail, "更多")
        val users = tap(detail, "转交")
        assertTrue(shows(users, "李四", "王五", "赵六"))
        val confirm = tap(users, "李四")
        type(confirm, R.id.etInput, "非本人职责")
        bottomButton(confirm)
        pass()
        // After transfer the kept handler list holds only user 2, and the status code goes back to
        // 2.
        assertEquals("[2]", kept(sn).getJSONArray("handlerIds").toString())
        assertEquals(2, kept(sn).getInt("status"))
        detail = Host.follow(confirm)
        assertTrue(shows(detail, "张三 转交给 李四", "非本人职责", "督办", "评论"))

        val comment = tap(detail, "评论")
        type(comment, R.id.etInput, "请李四跟进")
        bottomButton(comment)
        pass()
        assertTrue(shows(Host.follow(comment), "张三 发表评论", "请李四跟进"))
    }

    /**
     * Reads the ticket's taskId afresh on each call, so a chain of actions always targets the task
     * the backend holds at that moment. Any code other than 200 fails the test.
     */
    private fun act(sn: String, phone: String, action: String, body: String = "{}") = assertEquals(200,
        call("PUT", "sbp/tik/v2/tickets/$sn/tasks/${kept(sn).getString("taskId")}/actions/$action", body, tokenOf(phone)).getInt("code"))

    @Test
    fun theHandlerHangsUpAnOrderWithAReasonAndResumesIt() {
        val title = "等待配件" + nonce()
        val sn = order(title, userIds = listOf(1)).getString("ticketSn")
        act(sn, "13800000000", "take")
        act(sn, "13800000000", "beginDeal")
        val main = logIn()
        var detail = tap(home(main, R.id.ivToDo), title)
        tap(detail, "更多")
        val hangUp = tap(detail, "挂起")
        hangUp.findViewById<View>(R.id.rbSuspendTrue).performClick()
        val submit = hangUp.findViewById<View>(R.id.btnBottom).findViewById<View>(R.id.tvConfirm)
        // The submit button stays disabled until a reason is typed; the next two asserts see the
        // text watcher enable it.
        assertFalse(submit.isEnabled)
        type(hangUp, R.id.etInput, "配件未到")
        assertTrue(submit.isEnabled)
        bottomButton(hangUp)
        pass()
        // Hanging up moves the kept status to 5; resuming brings it back to 4.
        assertEquals(5, kept(sn).getInt("status"))
        detail = Host.follow(hangUp)
        assertTrue(shows(detail, "张三 挂起工单", "配件未到", "解挂"))

        tap(detail, "解挂")
        pass()
        assertEquals(4, kept(sn).getInt("status"))
        assertTrue(shows(detail, "张三 解挂工单", "处理"))
    }

    @Test
    fun theCreatorEvaluatesAFinishedOrderAndFindsItInHandledAndInTheHomeSearch() {
        val title = "地漏堵塞" + nonce()
        // The ticket is finished over the API by handler user 2 and auditor user 1, so the
        // creator's detail screen offers evaluation.
        val sn = order(title, creatorId = 1, userIds = listOf(2)).getString("ticketSn")
        act(sn, "13800000001", "take")
        act(sn, "13800000001", "beginDeal")
        act(sn, "13800000001", "complete", """{"commentText":"已疏通","commentPicture":[]}""")
        act(sn, "13800000000", "audit", """{"auditResult":true,"commentText":"","commentPicture":[]}""")
        val main = logIn()
        val detail = tap(home(main, R.id.ivSend), title)
        val evaluate = tap(detail, "评价")
        type(evaluate, R.id.etInput, "很满意")
        bottomButton(evaluate)
        pass()
        // Only a comment is typed, so the composite score of 5 is the value the screen submits
        // without any rating change.
        assertEquals(5, kept(sn).getJSONObject("evaluation").getInt("compositeEvaluate"))
        assertTrue(shows(Host.follow(evaluate), "张三 评价了工单", "很满意"))

        assertTrue(shows(home(main, R.id.ivHandling), "处理过的", "督办过的", title))
        val search = home(main, R.id.ivSearch)
        search.findViewById<EditText>(R.id.etSearch).setText(sn)
        search.findViewById<View>(R.id.llInput).performClick()
        assertTrue(shows(search, title, "已完成"))
    }

    /** Answers the "still has orders to do" question a picker asks before it picks a busy user. */
    private fun yesIfAsked(activity: Activity) {
        // Waits 500 ms, then taps confirm only when a dialog is showing and the question text is
        // visible; otherwise it does nothing, so it works whether or not the picked user is busy.
        Host.settle(500)
        if (Host.topDialog()?.isShowing == true && Host.visibleText(activity).any { it.contains("是否继续选择") }) tap(activity, "确定")
    }

    /**
     * The confirm label's count changes with each pick, so the button is found by its prefix and
     * then tapped by its full text. It throws if no such text is shown.
     */
    private fun confirmCount(activity: Activity) =
        tap(activity, find(activity.window.decorView) { it.text.startsWith("确定(") }!!.text.toString())

    @Test
    fun theHandlerAddsACooperatorFromTheAddressBookWhoThenCompletesTheirPart() {
        val title = "外墙脱落" + nonce()
        val sn = order(title, userIds = listOf(1)).getString("ticketSn")
        act(sn, "13800000000", "take")
        act(sn, "13800000000", "beginDeal")
        val main = logIn()
        val detail = tap(home(main, R.id.ivToDo), title)
        tap(detail, "更多")
        val books = tap(detail, "添加协同人")
        assertTrue(shows(books, "已选(0人)"))
        books.findViewById<View>(R.id.tvSearch).performClick()
        val search = Host.follow(books)
        search.findViewById<EditText>(R.id.etSearch).setText("李")
        // The search runs on the keyboard's search action, so it is sent straight to the field.
        search.findViewById<EditText>(R.id.etSearch).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        assertTrue(shows(search, "李四"))
        search.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvData).getChildAt(0).performClick()
        yesIfAsked(search)
        assertTrue(shows(search, "已选(1人)"))
        search.findViewById<View>(R.id.btnSubBottom).findViewById<View>(R.id.tvConfirm).performClick()
        back(search, books)
        assertTrue(shows(books, "已选(1人)"))
        books.findViewById<View>(R.id.btnNewBottom).findViewById<View>(R.id.tvConfirm).performClick()
        val confirm = Host.follow(books)
        assertTrue(shows(confirm, "李四"))
        bottomButton(confirm)
        pass()
        // The cooperator is stored under user id "2" as false until their own part is done.
        assertFalse(kept(sn).getJSONObject("cooperators").getBoolean("2"))
        assertTrue(shows(Host.follow(confirm), "张三 添加协同人 李四"))

        SpAccessor.logout()
        val other = logIn("13800000001")
        val theirs = tap(home(other, R.id.ivToDo), title)
        // The cooperator's detail screen offers their part; submitting it turns their flag true.
        val part = tap(theirs, "协同处理")
        type(part, R.id.etInput, "外墙已加固")
        bottomButton(part)
        pass()
        assertTrue(kept(sn).getJSONObject("cooperators").getBoolean("2"))
        assertTrue(shows(Host.follow(part), "李四 完成协同处理", "外墙已加固"))
    }

    @Test
    fun theHandlerFallsAnOrderBackToTheDispatcher() {
        val title = "信息不全" + nonce()
        val sn = order(title, userIds = listOf(1)).getString("ticketSn")
        val main = logIn()
        val detail = tap(home(main, R.id.ivToDo), title)
        tap(detail, "更多")
        val fallback = tap(detail, "回退")
        type(fallback, R.id.etInput, "请补充楼层")
        bottomButton(fallback)
        pass()
        // Falling back returns the kept status to code 1, and the detail screen offers dispatch
        // again.
        assertEquals(1, kept(sn).getInt("status"))
        assertTrue(shows(Host.follow(fallback), "张三 回退工单", "请补充楼层", "派单"))
    }

    @Test
    fun theCreatorSupervisesAnOrderWhichThenShowsUnderSupervised() {
        val title = "督办电梯" + nonce()
        val sn = order(title, creatorId = 1, userIds = listOf(2)).getString("ticketSn")
        val main = logIn()
        val detail = tap(home(main, R.id.ivSend), title)
        val supervise = tap(detail, "督办")
        // The supervise screen shows the order's type, title and status in one line, plus the
        // count of people supervised.
        assertTrue(shows(supervise, "报修：$title（待接单）", "1人"))
        type(supervise, R.id.etInput, "请今天上门")
        bottomButton(supervise)
        pass()
        assertEquals("[1]", kept(sn).getJSONArray("supervisedBy").toString())
        assertTrue(shows(Host.follow(supervise), "张三 督办工单", "请今天上门"))

        val handled = home(main, R.id.ivHandling)
        // Tab index 1 of the Handled screen lists supervised orders.
        handled.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        assertTrue(shows(handled, title))
    }

    @Test
    fun aCustomFlowOrderWaitsInThePickedHandlersToDo() {
        val main = logIn()
        SbpCreateOrderAty.lunch(main, "", "", "1", "", taskId = 0, operation = 0)
        val create = Host.follow(main)
        assertTrue(shows(create, "默认流程", "全部"))
        // The full handler list is opened only to check its names, then finished without returning
        // a result.
        val all = tap(create, "全部")
        assertTrue(shows(all, "李四", "王五", "赵六"))
        all.finish()

        tap(create, "自定义流程")
        tap(create, "提交")
        // Custom flow needs a handler picked first, so a submit without one is refused with this
        // toast.
        assertEquals("请选择处理人", lastToast())
        shown(create, R.id.ivAddUser).performClick()
        val pick = Host.follow(create)
        tap(pick, "王五")
        yesIfAsked(pick)
        confirmCount(pick)
        // The picker finishes with the picked users as its result, which back delivers to the
        // create screen.
        back(pick, create)
        assertTrue(shows(create, "王五"))

        val title = "自选处理" + nonce()
        val field = find(create.window.decorView) { it is EditText && it.hint?.toString() == "请输入标题" } as EditText
        field.requestFocus()
        field.setText(title)
        tap(create, "提交")
        val end = System.currentTimeMillis() + 8000
        while (!create.isFinishing && System.currentTimeMillis() < end) pass(500)
        val ticket = keptByTitle(title)
        // The picked user (id 3) becomes the only handler, and the ticket starts at status code 2.
        assertEquals("[3]", ticket.getJSONArray("handlerIds").toString())
        assertEquals(2, ticket.getInt("status"))

        SpAccessor.logout()
        assertTrue(shows(home(logIn("13800000002"), R.id.ivToDo), title, "待接单"))
    }

    @Test
    fun theTransferPersonListFiltersByNameAndReturnsThePickedWithTheGivenOnes() {
        val main = logIn()
        val given = com.google.gson.Gson().fromJson("""[{"userId":2,"realname":"李四"}]""",
            Array<cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity>::class.java).toList()
        // Opens the handler list with user 2 already given as picked.
        cn.welverex.sbp.ui.home.order.HandleUserListAty.lunch(main, 7, given)
        val list = Host.follow(main)
        assertTrue(shows(list, "张三", "李四", "王五"))
        list.findViewById<EditText>(R.id.etSearch).setText("王")
        Host.settle(500)
        // Typing filters the list by name, so the given user drops out of view while the search is
        // active.
        assertFalse(Host.visibleText(list).contains("李四"))
        tap(list, "王五")
        yesIfAsked(list)
        list.findViewById<EditText>(R.id.etSearch).setText("")
        assertTrue(shows(list, "张三", "李四", "王五"))
        // Those the search hides stay picked.
        list.findViewById<EditText>(R.id.etSearch).setText("王")
        Host.settle(500)
        // Confirming with the filter active must still return the picked user hidden by the
        // search.
        list.findViewById<View>(R.id.tvConfirm).performClick()
        assertTrue(list.isFinishing)
        // The result is a JSON array string under "handle_user_list_key"; sorting makes the check
        // ignore order.
        val picked = JSONArray(shadowOf(list).resultIntent.getStringExtra("handle_user_list_key"))
        assertEquals(listOf(2, 3), (0 until picked.length()).map { picked.getJSONObject(it).getInt("userId") }.sorted())
    }

    @Test
    fun pagesAndDialogsTheSystemRebuildsComeBackWithWhatTheyShowed() {
        logIn()
        val restored = listOf(SbpHandleAty::class.java, SbpToDoAty::class.java, SbpDynamicAct::class.java, SbpInspectAty::class.java,
            InspectDeviceListAty::class.java).map { screen ->
            val controller = Robolectric.buildActivity(screen).setup()
            Host.settle(500)
            controller.recreate()
            Host.settle(500)
            controller.get().supportFragmentManager.fragments
        }
        // Every rebuilt screen must have its fragments back, and the fragments keep the names they
        // were given.
        assertTrue(restored.all { it.isNotEmpty() })
        assertEquals("处理过的", restored[0].filterIsInstance<SbpHandleFragment>().first().name)
        assertEquals("巡检状态", restored[3].filterIsInstance<SbpInspectFragment>().first().filterName)

        val host = Robolectric.buildActivity(SbpHandleAty::class.java).setup()
        val manager = host.get().supportFragmentManager
        // Four dialog fragments are shown under distinct tags, so each can be found again by tag
        // after the rebuild.
        KanBanHomeTipDialog("gondan").show(manager, "tip")
        UpdatePwdDialog("演示项目", host.get()).show(manager, "pwd")
        NfcDialog(true, host.get()).show(manager, "nfc")
        UserInfoDialog().show(manager, "user", "2")
        Host.settle(500)
        // Recreating the host rebuilds the dialog fragments from saved state; each must show the
        // same content again.
        host.recreate()
        pass(300) // the user card loads after its 200 ms loading view
        fun shown(tag: String, text: String) = (host.get().supportFragmentManager.findFragmentByTag(tag) as DialogFragment)
            .dialog!!.window!!.decorView.let { find(it) { v -> v.text.toString() == text } } != null
        // Each check finds the rebuilt dialog by its tag and looks for the exact text inside the
        // dialog's window.
        assertTrue(shown("tip", host.get().getString(R.string.sbp_gondan_title)))
        assertTrue(shown("pwd", "[演示项目]"))
        assertTrue(shown("nfc", "正在搜索巡更点NFC"))
        assertTrue(shown("user", "13800000001"))
    }

    @Test
    fun theToDoListFiltersByStatus() {
        val waiting = "待接单的" + nonce()
        val taken = "已接单的" + nonce()
        order(waiting, userIds = listOf(1))
        // One order stays untaken and one is taken over the API, so a status filter can keep one
        // and drop the other.
        act(order(taken, userIds = listOf(1)).getString("ticketSn"), "13800000000", "take")
        val main = logIn()
        val todo = home(main, R.id.ivToDo)
        assertTrue(shows(todo, waiting, taken))
        val filter = titleIcon(todo)
        tap(filter, "待处理")
        filter.findViewById<View>(R.id.tvConfirm).performClick()
        back(filter, todo)
        // After the filter returns, the list shows only the taken order along with the filter's
        // label.
        assertTrue(shows(todo, taken, "筛选：状态(待处理)"))
        assertFalse(Host.visibleText(todo).contains(waiting))
    }
}

/*
 * Drives the user module's company screens end to end under Robolectric against a local HTTP
 * backend, then checks what the screens show and what the backend and local stores hold
 * afterwards. Each test logs a phone in, gives the token to the app, opens screens by route with
 * open, launchStarted or host, and walks them by clicks. Results are read back with rows, texts
 * and toasted. Push-driven screens are reached by fetching the pushes the backend recorded,
 * rebuilding them with pushOf and handing them to the notification receiver or the message store.
 */
package cn.welverex.lzm.user

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.DotImageView
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.connector.push.receiver.NotificationBroadcastReceiver
import cn.welverex.lzm.push.ali.AliPushServiceImpl
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.dialog.InviteShareDialog
import cn.welverex.lzm.user.dialog.SimpleDialog
import cn.welverex.lzm.user.ui.ApplyJoinCompanyActivity
import cn.welverex.lzm.user.ui.ChooseCompanyActivity
import cn.welverex.lzm.user.ui.CompanyIdentifyActivity
import cn.welverex.lzm.user.ui.ContactListActivity
import cn.welverex.lzm.user.ui.MsgCenterActivity
import cn.welverex.lzm.user.ui.MsgListActivity
import cn.welverex.lzm.user.ui.UserAuthActivity
import cn.welverex.lzm.user.ui.VisitorInviteActivity
import cn.welverex.lzm.user.ui.VisitorInviteDetailsActivity
import cn.welverex.lzm.user.ui.VisitorInviteRecordActivity
import cn.welverex.sbp.Host
import com.welverex.lzm.ts.ui.VerifyVisitActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.time.Duration

/**
 * Jobs of the user module's company part, with the backend stand-in: companies (search, apply,
 * review, switch), contacts, visitor invitations and visits, the message centre and the user centre.
 */
@RunWith(RobolectricTestRunner::class)
class UserCompanyJobsTest {

    /**
     * Every send path is resolved against this root, which already ends in a slash, so paths are
     * written without a leading one.
     */
    private val base = "http://127.0.0.1:${Host.BACKEND_PORT}/"

    @Before
    fun start() {
        Host.startBackend()
        // The backend is started before every test, and storing USER_AGREE_ALL_PROTOCOL as true
        // marks the protocols as already agreed for any app code that reads that flag.
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
    }

    /**
     * Makes one blocking request and always parses the reply body as a JSON object, whatever the
     * status, so tests can also assert on refusal messages. The token header is set only when a
     * token is given, and a body, when given, is written as raw bytes after switching the
     * connection to output mode.
     */
    private fun send(method: String, path: String, body: String? = null, token: String? = null): JSONObject {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("token", it) }
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // HttpURLConnection's input stream throws for statuses of 400 and up, so those replies are
        // read from the error stream instead.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JSONObject(stream.reader().readText())
    }

    /** A fresh token of [phone] for the test's own calls (tokens live 3 s here). */
    private fun tokenOf(phone: String): String =
        send("POST", "business/v2/auth/login", """{"phone":"$phone","password":"123456"}""").getJSONObject("data").getString("token")

    /** Logs [phone] in at the stand-in and hands the app its token, as the login screen does. */
    private fun logIn(phone: String) = ITokenProviderHelper.saveToken(tokenOf(phone))

    /**
     * Navigates from the application context and settles for 300. It then builds the next recorded
     * start intent into a running activity and settles again, so the screen's first loads are done
     * before the test reads it. It only works for routes that start an activity.
     */
    private fun open(route: String): Activity {
        ARouterUtil.navigation(Host.app, route)
        Host.settle(300)
        return Host.launch(shadowOf(Host.app).nextStartedActivity).also { Host.settle() }
    }

    /** The screen of [cls] among those the app has asked for since (the others stay beneath it). */
    private fun launchStarted(cls: Class<out Activity>): Activity {
        Host.settle(300)
        // generateSequence stops at the first null, so this drains every start intent recorded so
        // far and keeps the last one aimed at cls. The intents of other screens are dropped, so
        // later checks of nextStartedActivity see only newer starts. If none matches, last throws
        // NoSuchElementException.
        val intent = generateSequence { shadowOf(Host.app).nextStartedActivity }.toList().last { it.component!!.className == cls.name }
        // Robolectric's setup takes the activity through create, start, resume and visible, so its
        // views exist before they are read.
        return Robolectric.buildActivity(cls, intent).setup().get().also { Host.settle() }
    }

    /**
     * The list is measured and laid out at a fixed 1080 by 4000, so row views exist for the
     * adapter data current at this call. Rows that fall below that height are not created. Callers
     * call rows again after any click that changes the data.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Collects the non-blank text of every visible TextView, depth first in child order. A hidden
     * group hides its whole subtree, and EditTexts count because they are TextViews. A found
     * company row therefore yields its name and then its building, in that order, which the tests
     * compare as a list.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Covers both plain toasts and custom toasts that carry their text in the common module's
     * tvContent view.
     */
    private fun toasted(text: String) =
        ShadowToast.showedToast(text) || ShadowToast.showedCustomToast(text, cn.welverex.lzm.common.R.id.tvContent)

    /**
     * The title bar's right-hand text, which these screens use as their action, such as submit or
     * opening records.
     */
    private fun rightText(activity: Activity) = activity.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text)

    /**
     * Routed fragments have no screen of their own, so each call builds a new bare
     * FragmentActivity. commitNow places the fragment in its content view synchronously, and
     * settling for 2500 lets the fragment's loads finish before its view is read.
     */
    private fun host(route: String): Fragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ARouterUtil.navigation(route) as Fragment
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        Host.settle(2500)
        return fragment
    }

    /**
     * Flattens the entries of every row's llMenus group and clicks the first entry whose
     * tvMenuTitle equals title. first throws NoSuchElementException when no entry bears that
     * title.
     */
    private fun clickMenu(fragment: Fragment, title: String) {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val row = rows(list).flatMap { group -> (0 until (group.findViewById<ViewGroup>(R.id.llMenus)).childCount).map { group.findViewById<ViewGroup>(R.id.llMenus).getChildAt(it) } }
            .first { it.findViewById<TextView>(R.id.tvMenuTitle).text == title }
        row.performClick()
    }

    /**
     * Rebuilds a PushMessage from a push the backend recorded. The test supplies the id, so the
     * same recorded push can be delivered again as a distinct message.
     */
    private fun pushOf(json: JSONObject, id: String) = PushMessage().apply {
        this.id = id
        kinds = json.getInt("kinds")
        type = json.getInt("type")
        title = json.getString("title")
        content = json.getString("content")
        userId = json.getInt("userId")
        companyId = json.getInt("companyId")
        recordId = json.getInt("recordId")
        // The time is a fixed base plus the low 16 bits of the id's hash, so different ids give
        // different but repeatable times. For example, a hash ending in hex 0012 adds 18.
        currentTime = 1_700_000_000_000L + id.hashCode().toLong().and(0xffff)
    }

    /**
     * Covers the applicant's side: search, apply with the name check, the waiting state on screen
     * and in the local table, and then the refusal of a second request.
     */
    @Test
    fun aCompanyIsFoundAppliedToAndThenListedAsWaitingInTheScreenAndInRoom() {
        logIn("13800000003")
        val identify = open("/user/CompanyIdentifyActivity")
        rightText(identify).performClick()
        val choose = Host.follow(identify) as ChooseCompanyActivity
        choose.findViewById<EditText>(R.id.etCompanyName).setText("云帆")
        // The search runs the way the keyboard's search key would trigger it, by calling the
        // editor-action handler directly with IME_ACTION_SEARCH.
        choose.onEditorAction(null, EditorInfo.IME_ACTION_SEARCH, null)
        Host.settle()
        val found = rows(choose.findViewById(R.id.rvCompanyList))
        // single also asserts that the search found exactly one company.
        assertEquals(listOf("云帆物流有限公司", "C座"), texts(found.single()))
        found.single().performClick()
        val apply = Host.follow(choose) as ApplyJoinCompanyActivity

        apply.findViewById<EditText>(R.id.etUserName).setText("赵")          // one character: the screen refuses it
        rightText(apply).performClick()
        assertTrue("请填写您的真实姓名" in Host.visibleText(apply))
        // The name error is shown in a dialog, which is dismissed before the name is corrected.
        Host.topDialog()!!.dismiss()
        apply.findViewById<EditText>(R.id.etUserName).setText("赵六")
        rightText(apply).performClick()
        Host.settle()

        // A successful application shows the completion panel, finishes the chooser behind it and
        // stores the entered name under UserTempName.
        assertEquals(View.VISIBLE, apply.findViewById<View>(R.id.llComplete).visibility)
        assertTrue(choose.isFinishing)
        assertEquals("赵六", SpAccessor.getString("UserTempName", ""))
        // The push recorded for user 3 is checked as one list of type, applicant id and company
        // id: 16, 4 and 3.
        val push = send("GET", "_stub/pushes?userId=3").getJSONArray("data").getJSONObject(0)
        assertEquals(listOf(16, 4, 3), listOf(push.getInt("type"), push.getInt("userId"), push.getInt("companyId")))

        val again = open("/user/CompanyIdentifyActivity")
        val listed = rows(again.findViewById(R.id.rvCompany)).map { texts(it) }
        assertTrue(listed.toString(), listed.any { "云帆物流有限公司" in it && "待审核" in it })
        // The local company table holds the pending company with status 1.
        assertEquals(1, UserDbUtil.loadCompanies().single { it.companyId == 3 }.status)

        // applying again while the request waits: the stand-in refuses and the app shows why
        val choose2 = open("/user/ChooseCompanyActivity") as ChooseCompanyActivity
        choose2.findViewById<EditText>(R.id.etCompanyName).setText("云帆")
        choose2.onEditorAction(null, EditorInfo.IME_ACTION_SEARCH, null)
        Host.settle()
        rows(choose2.findViewById(R.id.rvCompanyList)).single().performClick()
        val apply2 = Host.follow(choose2)
        apply2.findViewById<EditText>(R.id.etUserName).setText("赵六")
        rightText(apply2).performClick()
        Host.settle()
        // The refusal arrives only as a toast, and the completion panel stays hidden.
        assertTrue(toasted("已提交过申请，请等待审核"))
        assertEquals(View.GONE, apply2.findViewById<View>(R.id.llComplete).visibility)
    }

    /**
     * The application is made over HTTP as the applicant, so only the reviewer's side runs through
     * the app.
     */
    @Test
    fun anAdministratorConfirmsAJoinRequestFromItsPushAndAHandledRequestCannotBeConfirmedAgain() {
        send("POST", "business/v1/user/companys/apply", """{"companyId":1,"userName":"赵六"}""", tokenOf("13800000003"))
        logIn("13800000000")
        // From the pushes recorded for user 1, the first join request (type 16) from user 4 is
        // chosen. Its content is what the approval screen must show.
        val json = (0 until send("GET", "_stub/pushes?userId=1").getJSONArray("data").length())
            .map { send("GET", "_stub/pushes?userId=1").getJSONArray("data").getJSONObject(it) }
            .first { it.getInt("type") == 16 && it.getInt("userId") == 4 }

        // Mimics a tap on the notification by giving the receiver the rebuilt message and type 0
        // directly. The receiver is then expected to start the approval screen.
        val click = Intent("notification_clicked").putExtra("PushMessage", pushOf(json, "auth-4-1")).putExtra("type", 0)
        NotificationBroadcastReceiver().onReceive(Host.app, click)
        val auth = launchStarted(UserAuthActivity::class.java)
        assertTrue(Host.visibleText(auth).toString(), json.getString("content") in Host.visibleText(auth))
        assertEquals(Host.visibleText(auth).toString(), View.VISIBLE, auth.findViewById<View>(R.id.llBtnArea).visibility)
        auth.findViewById<View>(R.id.tvConfirm).performClick()
        Host.settle()

        // Confirming is checked in three places: the screen's status, the backend's record (status
        // 2) and the stored message's verifyStatus (111).
        assertEquals("已通过", auth.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(2, send("GET", "business/v1/auth/user/4/companys/1", token = tokenOf("13800000000")).getJSONObject("data").getInt("status"))
        assertEquals(111, PushServiceHelper.getMsgByKinds(1).single { it.id == "auth-4-1" }.verifyStatus)

        // the same request pushed again: the stand-in says it is handled, so no buttons
        NotificationBroadcastReceiver().onReceive(Host.app, Intent(click).putExtra("PushMessage", pushOf(json, "auth-4-1-again")))
        val again = launchStarted(UserAuthActivity::class.java)
        assertEquals(View.GONE, again.findViewById<View>(R.id.llBtnArea).visibility)
        assertEquals("该申请已处理", again.findViewById<TextView>(R.id.tvStatus).text.toString())

        // someone who is not the company's administrator: the check is refused
        logIn("13800000002")
        NotificationBroadcastReceiver().onReceive(Host.app, Intent(click).putExtra("PushMessage", pushOf(json, "auth-4-1-other")))
        val other = launchStarted(UserAuthActivity::class.java)
        // For a user the check is refused to, the screen falls back to its unknown-status text.
        assertEquals("状态未知", other.findViewById<TextView>(R.id.tvStatus).text.toString())
    }

    /**
     * Clicking a company's identify control makes that company the backend default and marks its
     * row selected. The test switches away and then back.
     */
    @Test
    fun switchingCompanyMakesTheOtherCertifiedCompanyTheDefault() {
        logIn("13800000000")
        val identify = open("/user/CompanyIdentifyActivity")
        val list = identify.findViewById<RecyclerView>(R.id.rvCompany)
        // Rows are re-read on every call because a switch rebinds the list.
        fun row(name: String) = rows(list).first { name in texts(it) }
        // Reads the first two companies of the backend's list; single throws unless exactly one of
        // them is the default.
        fun defaultId() = (0 until 2).map { send("GET", "business/v2/user/auth/companys", token = tokenOf("13800000000")).getJSONArray("data").getJSONObject(it) }
            .single { it.getInt("isDefault") == 1 }.getInt("companyId")

        row("星河传媒有限公司").findViewById<View>(R.id.vi_identify_company).performClick()
        Host.settle()
        assertTrue(toasted("切换成功"))
        assertEquals(2, defaultId())
        assertTrue(row("星河传媒有限公司").findViewById<View>(R.id.vi_company_default).isSelected)

        row("示例科技有限公司").findViewById<View>(R.id.vi_identify_company).performClick()
        Host.settle()
        assertEquals(1, defaultId())
        // Switching does not remove either company from the local table.
        assertEquals(setOf("示例科技有限公司", "星河传媒有限公司"), UserDbUtil.loadCompanies().map { it.companyName }.toSet())
    }

    @Test
    fun theContactsShowTheCompanysDepartmentsTheirPeopleAndASearchAcrossThem() {
        logIn("13800000000")
        val contacts = open("/user/ContactListActivity") as ContactListActivity
        assertTrue("示例科技有限公司" in Host.visibleText(contacts))
        val list = contacts.findViewById<RecyclerView>(R.id.recyclerView)
        // Before any click, the list holds only the two department headers, each with a single
        // text.
        assertEquals(listOf(listOf("工程部"), listOf("客服部")), rows(list).map { texts(it) })

        // A click expands the department's people into the same list, so the rows are read again.
        rows(list)[0].performClick()
        val people = rows(list).map { texts(it) }
        assertTrue(people.toString(), people.any { "张三" in it && "行政主管" in it } && people.any { "李四" in it && "工程师" in it })

        // Typing filters across departments with no submit, and this query leaves one person.
        contacts.findViewById<EditText>(R.id.edtContact).setText("王")
        val found = rows(list)
        assertEquals(1, found.size)
        assertTrue("王五" in texts(found[0]))
        found[0].performClick()
        // Clicking the found person shows their phone number on the screen.
        assertTrue("13800000002" in Host.visibleText(contacts))
    }

    @Test
    fun aVisitorIsInvitedToAFloorOfTheCompanyAndTheRecordItsDetailsAndShareFollow() {
        logIn("13800000000")
        val invite = open("/user/VisitorInviteActivity") as VisitorInviteActivity
        // The floor field is filled before any input.
        assertEquals("A座 3F", invite.findViewById<TextView>(R.id.tvFloorInput).text.toString())
        invite.findViewById<EditText>(R.id.etName).setText("访客甲")
        invite.findViewById<EditText>(R.id.etPhone).setText("1391111222")
        invite.findViewById<View>(R.id.tvThingInput).performClick()
        Host.settle()
        // The reason picker is a dialog fragment found by its class's simple name. Confirming it
        // without a choice gives the reason checked below.
        val reasons = invite.supportFragmentManager.findFragmentByTag(SimpleDialog::class.java.simpleName) as SimpleDialog
        reasons.requireView().findViewById<View>(R.id.tvConfirm).performClick()
        // The date picker is confirmed unchanged, which gives today. The expected date is
        // therefore formatted from the current date with the same yyyy-MM-dd pattern.
        invite.findViewById<View>(R.id.tvTimeInput).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.settle()
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        assertEquals(listOf("商务洽谈", today), listOf(R.id.tvThingInput, R.id.tvTimeInput).map { invite.findViewById<TextView>(it).text.toString() })
        assertFalse(invite.findViewById<View>(R.id.tvBtn).isEnabled)      // ten digits: the screen keeps the button off

        invite.findViewById<EditText>(R.id.etPhone).setText("23911112222")  // eleven digits, not a phone number
        invite.findViewById<View>(R.id.tvBtn).performClick()
        Host.settle()
        assertTrue(toasted("访客手机号格式不正确"))

        invite.findViewById<EditText>(R.id.etPhone).setText("13911112222")
        invite.findViewById<View>(R.id.tvBtn).performClick()
        Host.settle()
        assertEquals(View.VISIBLE, invite.findViewById<View>(R.id.llInviteLl).visibility)
        assertEquals("完成", invite.findViewById<TextView>(R.id.tvBtn).text.toString())
        // The invitation just sent is expected first in the backend's list, and its stored fields
        // must match what was typed and picked.
        val stored = send("GET", "business/v1/visitor/invitation/list", token = tokenOf("13800000000")).getJSONObject("data").getJSONArray("list").getJSONObject(0)
        assertEquals(listOf("访客甲", "13911112222", "商务洽谈"), listOf("name", "phone", "reason").map { stored.getString(it) })

        rightText(invite).performClick()
        val record = Host.follow(invite) as VisitorInviteRecordActivity
        val first = rows(record.findViewById(R.id.rvRecord)).first()
        assertTrue(texts(first).containsAll(listOf("访客甲", "13911112222", "商务洽谈", today)))
        first.performClick()
        val details = Host.follow(record) as VisitorInviteDetailsActivity
        // The details line joins the inviter's name and phone, the date and the company. The QR
        // code image must also be set.
        assertEquals("张三（13800000000）邀请您于${today}到访示例科技有限公司", details.findViewById<TextView>(R.id.tvInfo).text.toString())
        assertTrue(details.findViewById<ImageView>(R.id.ivQrCode).drawable != null)

        val titleBar = details.findViewById<ViewGroup>(R.id.titleBar)
        // The last visible ImageView in the title bar other than the back icon is taken as the
        // share button.
        fun images(v: View): List<ImageView> = if (v is ImageView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { images(v.getChildAt(it)) } else emptyList()
        images(titleBar).last { it.visibility == View.VISIBLE && it.id != cn.welverex.lzm.common.R.id.left_back_icon }.performClick()
        Host.settle()
        val share = details.supportFragmentManager.findFragmentByTag(InviteShareDialog::class.java.simpleName) as InviteShareDialog
        share.requireView().findViewById<View>(R.id.tvWx).performClick()
        Host.settle()
        // Choosing the tvWx option dismisses the share dialog, so it is no longer added.
        assertFalse(share.isAdded)
    }

    @Test
    fun aVisitorAtTheGateIsLetInFromThePushAndTheVerifyScreenThenReadsTheNewStatus() {
        logIn("13800000000")
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        // The invitation is created over HTTP. A visit recorded against it through _stub/visits
        // returns the record id that the push found below refers to.
        val invitationId = send("POST", "business/v3/visitor/invitation/records",
            """{"name":"访客乙","phone":"13922223333","reason":"面试","arriveTime":"$today","floorId":101}""", tokenOf("13800000000")).getJSONObject("data").getInt("invitationId")
        val recordId = send("POST", "_stub/visits", """{"invitationId":$invitationId}""").getJSONObject("data").getInt("recordId")
        val json = (0 until send("GET", "_stub/pushes?userId=1").getJSONArray("data").length())
            .map { send("GET", "_stub/pushes?userId=1").getJSONArray("data").getJSONObject(it) }.first { it.getInt("recordId") == recordId }
        // Kind 1 is cleared first, so the message list holds only this visit push and single finds
        // one row.
        PushServiceHelper.clearByKinds(1)
        PushServiceHelper.putMsg(pushOf(json, "visit-$recordId"))

        // lunch only starts the list activity; the next start intent is then built into the
        // screen.
        MsgListActivity.lunch(Host.app, 1)
        val list = Host.launch(shadowOf(Host.app).nextStartedActivity).also { Host.settle() }
        rows(list.findViewById(R.id.rvMsg)).single().performClick()
        val verify = Host.follow(list) as VerifyVisitActivity
        assertEquals("通过", verify.findViewById<TextView>(R.id.tvConfirm).text.toString())
        verify.findViewById<View>(R.id.tvConfirm).performClick()
        Host.settle()
        // Passing the visitor sets the record's status to 2 on the backend.
        assertEquals(2, send("GET", "business/v1/visitor/records/$recordId/status", token = tokenOf("13800000000")).getJSONObject("data").getInt("status"))

        // the same visit opened again with its status unknown: the screen reads it, and offers nothing more
        ARouterUtil.getARouter().build("/ts/VerifyVisitActivity").withSerializable("message", pushOf(json, "visit-again")).navigation(Host.app)
        val again = launchStarted(VerifyVisitActivity::class.java)
        // Reopened, the screen reads the handled status and shows it on a disabled button instead
        // of offering the pass again.
        assertEquals("已通过", again.findViewById<TextView>(R.id.tvConfirm).text.toString())
        assertFalse(again.findViewById<View>(R.id.tvConfirm).isEnabled)
        // A second status change is then refused by the backend with its handled message.
        assertEquals("该访客已处理", send("PUT", "business/v1/visitor/records/$recordId/status", """{"status":3}""", tokenOf("13800000000")).getString("message"))
    }

    @Test
    fun theMessageCentreListsThePushesByKindWithUnreadCountsAndClearsAKind() {
        logIn("13800000000")
        // Clearing kinds 1, 2 and 4 makes the unread total depend only on the four messages put
        // below.
        listOf(1, 2, 4).forEach { PushServiceHelper.clearByKinds(it) }
        // Content is derived from the title, and sn fills orderSn, which the order list shows.
        fun msg(id: String, kinds: Int, title: String, time: Long, sn: String? = null) = PushMessage().also {
            it.id = id; it.kinds = kinds; it.title = title; it.content = "$title 的内容"; it.currentTime = time; it.orderSn = sn
        }
        PushServiceHelper.putMsg(msg("s1", 1, "系统维护通知", 1_700_000_000_000))
        PushServiceHelper.putMsg(msg("s2", 1, "新版本上线", 1_700_000_100_000))
        PushServiceHelper.putMsg(msg("o1", 2, "订单已发货", 1_700_000_200_000, "EC2024001"))
        PushServiceHelper.putMsg(msg("a1", 4, "园区活动报名", 1_700_000_300_000))
        // Every message put counts as unread: two of kind 1, one of kind 2 and one of kind 4.
        assertEquals(4, PushServiceHelper.allUnreadCount)

        val centre = open("/user/MsgCenterActivity") as MsgCenterActivity
        assertTrue(Host.visibleText(centre).containsAll(listOf("消息中心", "系统消息", "订单消息", "互动消息")))
        centre.findViewById<View>(R.id.rlSysMsg).performClick()
        val system = Host.follow(centre) as MsgListActivity
        val shown = rows(system.findViewById(R.id.rvMsg)).map { texts(it) }
        // The second text of each row is its title, and the later time is listed first.
        assertEquals(listOf("新版本上线", "系统维护通知"), shown.map { it[1] })
        // Opening the system list marks kind 1 read, which drops the total from 4 to 2.
        assertFalse(PushServiceHelper.getHasNewMsg(1))
        assertEquals(2, PushServiceHelper.allUnreadCount)

        centre.findViewById<View>(R.id.rlBusinessMsg).performClick()
        val orders = Host.follow(centre) as MsgListActivity
        assertTrue(Host.visibleText(orders).containsAll(listOf("订单消息", "订单已发货", "EC2024001")))
        // Clearing asks for confirmation first. Afterwards the list shows its empty text, and only
        // the kind 4 message stays unread.
        rightText(orders).performClick()
        Host.clickText("确定")
        Host.settle()
        assertTrue("暂无消息" in Host.visibleText(orders))
        assertTrue(PushServiceHelper.getMsgByKinds(2).isEmpty())
        assertEquals(1, PushServiceHelper.allUnreadCount)
    }

    @Test
    fun theUserCentresShowOrderCountsTheCompanyAndUnreadMessagesReportThePushIdAndOpenTheirMenus() {
        logIn("13800000000")
        AliPushServiceImpl.initCloudChannel(Host.app)   // as the app starts push once the protocols are agreed
        listOf(1, 2, 4).forEach { PushServiceHelper.clearByKinds(it) }
        // This single unread kind 1 message is what the centre's count of 1 reflects.
        PushServiceHelper.putMsg(PushMessage().also { it.id = "n1"; it.kinds = 1; it.title = "通知"; it.currentTime = 1_700_000_000_000 })

        val centre = host("/user/mine_ces")
        val view = centre.requireView()
        val menus = rows(view.findViewById(R.id.recyclerView)).map { texts(it) }
        // The first menu row pairs order labels with their counts; the second holds the service
        // entries.
        assertTrue(menus.toString(), menus[0].containsAll(listOf("我的订单", "待付款", "2", "待发货", "1", "待收货", "全部订单")))
        assertTrue(menus.toString(), menus[1].containsAll(listOf("通讯录", "访客邀请", "消息中心")))
        assertEquals("1", view.findViewById<TextView>(R.id.tvMessageCount).text.toString())
        assertEquals("示例科技有限公司", view.findViewById<TextView>(R.id.tvCompanyName).text.toString())
        // The push id the app holds must equal the cid the backend recorded for user 1.
        val pushId = (ARouterUtil.navigation("/push/NotificationService") as NotificationService).getPushId()
        assertTrue(pushId.isNotEmpty())
        assertEquals(pushId, send("GET", "_stub/cids?userId=1").getJSONObject("data").getString("cid"))
        clickMenu(centre, "访客邀请")
        Host.settle(300)
        // Only the start intent is checked here; no screen is built from it.
        assertEquals(VisitorInviteActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))   // the button drops taps closer than 200 ms to the clock's start
        view.findViewById<View>(R.id.btnMessage).performClick()
        Host.settle(300)
        assertEquals(MsgCenterActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)

        // This variant shows the order counts as dot badges rather than as texts.
        val mine = host("/user/mine").requireView()
        assertEquals(2, mine.findViewById<DotImageView>(R.id.dv_mine_unpaid).tipsCount)
        assertEquals(1, mine.findViewById<DotImageView>(R.id.dv_mine_unsent).tipsCount)
        assertEquals("示例科技有限公司", mine.findViewById<TextView>(R.id.tvCompanyName).text.toString())
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.legacy_user_center_head).visibility)  // no member service here
        mine.findViewById<View>(R.id.rlContact).performClick()
        Host.settle(300)
        assertEquals(ContactListActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)

        // The third variant is checked through its company name and its company-identify menu
        // entry.
        val plain = host("/user/mine_without_points")
        assertEquals("示例科技有限公司", plain.requireView().findViewById<TextView>(R.id.tvCompanyName).text.toString())
        clickMenu(plain, "企业认证")
        Host.settle(300)
        assertEquals(CompanyIdentifyActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
    }
}

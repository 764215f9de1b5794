/*
 * Drives the sbp app's account screens end to end under Robolectric against the local backend.
 * Each test logs a seeded phone in from the launcher's login screen, opens 我的 or a home tab, taps
 * through to a screen, and checks visible text, the shared Config, and what the backend recorded
 * as read through its _stub control paths. The helpers run in a fixed order: start() brings up the
 * backend and repoints ARouter, logIn reaches the main activity, mine opens the mine fragment, and
 * tap settles and follows to whatever activity a click started. Tests that change shared backend
 * state, such as the project or a password, set it back so later tests see the seeded values.
 */
package cn.welverex.sbp

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.Manifest
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.push.ali.AliPushServiceImpl
import cn.welverex.lzm.push.ali.MyMessageReceiver
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.connector.common.lab.LabActivity
import cn.welverex.lzm.user.ui.UpdatePromptActivity
import cn.welverex.sbp.ui.home.SbpHomeFragment
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.random.Random
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.ui.SbpMainFragment
import cn.welverex.sbp.ui.home.kanban.KanbanProjectActivity
import cn.welverex.sbp.ui.home.kanban.SbpKanBanFragment
import cn.welverex.sbp.ui.home.patrol.detail.PatrolDetailAty
import cn.welverex.sbp.ui.login.LoginActivity
import cn.welverex.sbp.ui.login.LoginOutServiceActivity
import cn.welverex.sbp.ui.login.SbpLoginServiceCodeActivity
import cn.welverex.sbp.ui.login.SbpLoginServiceSuccessActivity
import cn.welverex.sbp.ui.login.SbpUpdatePwdActivity
import cn.welverex.sbp.ui.message.SbpMessageAty
import cn.welverex.sbp.ui.message.SbpMessageCenterAty
import cn.welverex.sbp.ui.mine.AddressBookAty
import cn.welverex.sbp.ui.mine.ChangeNameAty
import cn.welverex.sbp.ui.mine.NameSearchAty
import cn.welverex.sbp.ui.mine.PersonInfoAty
import cn.welverex.sbp.ui.mine.SbpMineFragment
import cn.welverex.sbp.ui.mine.SwitchProjectAty
import cn.welverex.sbp.ui.setting.SettingsAty
import cn.welverex.sbp.ui.widget.SbpSearchInputView
import cn.welverex.sbp.utils.PushUtils
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.time.Duration
import java.net.URL

/**
 * The app's own account jobs from 我的, through its screens on the backend stand-in: the address
 * book, my profile, switching project, changing the password, cancelling the account, settings and
 * messages.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * Runs before every test and stores the agreement flag as already given, before any screen is
     * launched.
     */
    @Before
    fun start() {
        Host.startBackend()
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
        // ARouter keeps the Application it started with; a device has only one, each test here a new one.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext").apply { isAccessible = true }.set(null, Host.app)
    }

    /**
     * Starts from the package's launcher intent, as a user would; the cast fails if the launcher
     * does not open the login screen.
     */
    private fun loginScreen(): LoginActivity =
        Host.launch(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!) as LoginActivity

    /**
     * Fills in phone and password, taps login, and waits two seconds for the round trip. It
     * returns the activity on top afterwards, which is the login screen itself when the login is
     * refused, as the password and cancellation tests check with ===.
     */
    private fun logIn(screen: LoginActivity, phone: String, password: String = "123456"): Activity {
        screen.findViewById<EditText>(R.id.sbp_et_phone)!!.setText(phone)
        screen.findViewById<EditText>(R.id.sbp_etPwd)!!.setText(password)
        screen.findViewById<TextView>(R.id.sbp_btnLogin)!!.performClick()
        Host.settle(2000)
        return Host.follow(screen)
    }

    /** Logs in and opens 我的; answers the main screen and the mine page's view. */
    private fun mine(phone: String): Pair<FragmentActivity, View> {
        val main = logIn(loginScreen(), phone) as FragmentActivity
        // single() fails unless there is exactly one fragment of each kind, so the mine fragment
        // is looked up only after settling.
        main.supportFragmentManager.fragments.filterIsInstance<SbpMainFragment>().single().goMine()
        Host.settle(1000)
        return main to main.supportFragmentManager.fragments.filterIsInstance<SbpMineFragment>().single().requireView()
    }

    /**
     * Clicks, settles for a second, and returns the activity the click started; when nothing was
     * started, as logIn's refusal checks show, this is from itself.
     */
    private fun tap(from: Activity, view: View): Activity {
        view.performClick()
        Host.settle(1000)
        return Host.follow(from)
    }

    /**
     * The app's toasts carry a custom view, so the text is read from its tvContent. The result is
     * null when there is no toast or the toast lacks that view.
     */
    private fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent)?.text?.toString()

    /** The row of the list that shows a text starting with [text]. */
    private fun row(list: RecyclerView, text: String): View {
        // Searches the row's view tree depth first, so a matching TextView anywhere inside the row
        // counts. Because the match is on a prefix, a label with trailing text still matches.
        fun holds(view: View): Boolean = when (view) {
            is TextView -> view.text.toString().startsWith(text)
            is ViewGroup -> (0 until view.childCount).any { holds(view.getChildAt(it)) }
            else -> false
        }
        // Only rows currently laid out as children are searched; first throws
        // NoSuchElementException when none matches.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { holds(it) }
    }

    /** The texts of the views not hidden under [view] (a dialog's, which the activity's window does not hold). */
    private fun texts(view: View): List<String> = when {
        // A hidden view prunes its whole subtree, so a visible child of a gone parent is not
        // reported.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The stand-in's control: the SMS code last sent to [phone] for [type]. */
    private fun smsCode(phone: String, type: Int): String =
        JSONObject(get("_stub/sms?phone=$phone&type=$type")).getString("data")

    /**
     * Plain GET on the backend port. The body is read as text, and a status of 400 or above makes
     * inputStream throw an IOException.
     */
    private fun get(path: String): String {
        val connection = URL("http://127.0.0.1:${Host.BACKEND_PORT}/$path").openConnection() as HttpURLConnection
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    @Test
    fun theAddressBookShowsTheProjectsDepartmentsAPersonsCardCallsAndFindsByName() {
        val (main, mine) = mine("13800000000")
        val book = tap(main, mine.findViewById(R.id.tvAddressBook)) as AddressBookAty
        val contacts = book.findViewById<RecyclerView>(R.id.rvContact)
        assertTrue(Host.visibleText(book).contains("演示项目"))

        // Opening a department lists its members inline; the name checked as absent belongs to
        // another department.
        row(contacts, "工程部").performClick()
        Host.settle(500)
        assertTrue(Host.visibleText(book).containsAll(listOf("张三", "李四", "物业管理员")))
        assertFalse(Host.visibleText(book).contains("王五"))

        row(contacts, "李四").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the card loads after its 200 ms loading view
        Host.settle(1000)
        // The card is a dialog fragment whose view lies outside the activity's window, so it is
        // read with texts() rather than Host.visibleText.
        val card = book.supportFragmentManager.findFragmentByTag("UserInfoDialog")!!.requireView()
        assertTrue(texts(card).toString(), texts(card).containsAll(listOf("13800000001", "工程部", "演示项目")))
        card.findViewById<View>(R.id.ivCall).performClick()
        // The call button only starts a dial intent, so the test compares just its action and tel:
        // URI.
        val dial = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:13800000001", dial.action to dial.data.toString())

        val search = tap(book, book.findViewById(R.id.tvSearch)) as NameSearchAty
        search.findViewById<SbpSearchInputView>(R.id.viewInput).etInput.apply {
            // A phone prefix shared by every seeded contact. The search is submitted through the
            // IME search action, the path the keyboard's search key takes.
            setText("1380000000")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        Host.settle(1000)
        assertTrue(Host.visibleText(search).containsAll(listOf("张三", "李四", "王五", "赵六")))
        search.findViewById<SbpSearchInputView>(R.id.viewInput).etInput.apply {
            setText("王")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        Host.settle(1000)
        assertTrue(Host.visibleText(search).contains("王五"))
        assertFalse(Host.visibleText(search).contains("张三"))
    }

    @Test
    fun aNewStaffMemberGivesTheirNameAndGenderOnTheProfileAndMineShowsThem() {
        val (main, mine) = mine("13800000005")
        val info = tap(main, mine.findViewById(R.id.clHeader)) as PersonInfoAty

        val rename = tap(info, info.findViewById(R.id.llName)) as ChangeNameAty
        val sure = rename.findViewById<View>(R.id.tvSure)
        // A name of only spaces leaves the confirm button disabled.
        rename.findViewById<EditText>(R.id.etInput).setText("  ")
        assertFalse(sure.isEnabled)
        rename.findViewById<EditText>(R.id.etInput).setText("周八")
        sure.performClick()
        // Robolectric does not hand a finished activity's result back on its own. The result the
        // rename screen set is delivered to the profile screen by hand, using the request that
        // started the rename screen.
        val asked = shadowOf(info).nextStartedActivityForResult
        shadowOf(info).receiveResult(asked.intent, shadowOf(rename).resultCode, shadowOf(rename).resultIntent)
        Host.settle(1000)

        info.findViewById<View>(R.id.llGender).performClick()
        Host.settle(500)
        info.supportFragmentManager.findFragmentByTag("ChangeGenderDialog")!!.requireView().findViewById<View>(R.id.tvWoman).performClick()
        Host.settle(1000)

        assertTrue(Host.visibleText(info).containsAll(listOf("周八", "女")))
        // Choosing 女 stores gender 2, both in Config and on the backend's copy of the user.
        assertEquals("周八" to 2, Config.userInfo!!.realname to Config.userInfo!!.gender)
        val card = JSONObject(get("_stub/users/13800000005")).getJSONObject("data")
        assertEquals("周八" to 2, card.getString("realname") to card.getInt("gender"))
        info.finish()
        Host.settle(500)
        // onResume is called directly, so the mine page refreshes after the profile closes and can
        // show the new name.
        main.supportFragmentManager.fragments.filterIsInstance<SbpMineFragment>().single().onResume()
        Host.settle(500)
        assertTrue(Host.visibleText(main).contains("周八"))
    }

    @Test
    fun switchingProjectChangesTheProjectNameAndWhatTheAddressBookLists() {
        val (main, mine) = mine("13800000000")
        val projects = tap(main, mine.findViewById(R.id.tvProject)) as SwitchProjectAty
        val list = projects.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(Host.visibleText(projects).containsAll(listOf("演示项目", "滨江花园")))

        // Switching waits 1.5 s for the project change round trip.
        row(list, "滨江花园").performClick()
        Host.settle(1500)
        assertEquals("滨江花园", Config.lastProjectName)
        // The click is on the mine page, while the projects screen is passed as the activity to
        // follow from.
        val book = tap(projects, mine.findViewById(R.id.tvAddressBook)) as AddressBookAty
        row(book.findViewById(R.id.rvContact), "保安部").performClick()
        Host.settle(500)
        assertTrue(Host.visibleText(book).containsAll(listOf("滨江花园", "孙七")))
        // After the switch, no department of the first project may still be listed.
        assertFalse(Host.visibleText(book).any { it.startsWith("工程部") })

        book.finish()
        row(list, "演示项目").performClick() // back to the project the other tests expect
        Host.settle(1500)
        assertEquals("演示项目", Config.lastProjectName)
    }

    @Test
    fun changingThePasswordWithTheSmsCodeRefusesAWrongCodeThenTheOldPasswordAndTakesTheNewOne() {
        val (main, mine) = mine("13800000002")
        val settings = tap(main, mine.findViewById(R.id.ivSetting)) as SettingsAty
        val change = tap(settings, settings.findViewById(R.id.rlUpdatePwd)) as SbpUpdatePwdActivity
        assertEquals("13800000002", change.findViewById<EditText>(R.id.sbp_et_phone).text.toString())

        // Asking for a code turns the button into a countdown whose label starts with 重新获取(.
        change.findViewById<View>(R.id.sbp_tvGetCard).performClick()
        Host.settle(1000)
        assertTrue(change.findViewById<TextView>(R.id.sbp_tvGetCard).text.startsWith("重新获取("))
        // Code type 12 is the same type restorePassword sends for the password reset.
        val code = smsCode("13800000002", 12)
        change.findViewById<EditText>(R.id.sbp_etPwd).setText("654321")
        // Picks a code that surely differs from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        change.findViewById<EditText>(R.id.sbp_etCard).setText(if (code == "000000") "111111" else "000000")
        change.findViewById<View>(R.id.sbp_btnSure).performClick()
        Host.settle(500)
        // A confirmation dialog comes first, and its 确定 button sends the request.
        Host.clickText("确定")
        Host.settle(1000)
        assertEquals("验证码错误", lastToast())

        change.findViewById<EditText>(R.id.sbp_etCard).setText(code)
        change.findViewById<View>(R.id.sbp_btnSure).performClick()
        Host.settle(500)
        Host.clickText("确定")
        Host.settle(1500)
        val login = Host.follow(change) as LoginActivity

        // The identity check shows that the refused login left the same login screen on top.
        assertTrue(logIn(login, "13800000002", "123456") === login)
        assertTrue(lastToast()!!.contains("密码错误"))
        // The finally puts the seeded password back even if this login fails.
        try {
            assertTrue(logIn(login, "13800000002", "654321") is MainActivity)
        } finally {
            restorePassword("13800000002")
        }
    }

    /** Sets the seeded password back through the stand-in, for the tests that log in with it. */
    private fun restorePassword(phone: String) {
        // Requests a fresh code first so smsCode reads the code just sent. The order matters
        // because the PUT carries that code.
        send("POST", "business/v1/config/messages", """{"phone":"$phone","type":12}""")
        send("PUT", "tenant/v2/user/passwords", """{"phone":"$phone","password":"123456","captcha":"${smsCode(phone, 12)}"}""")
    }

    /**
     * Writes the body as UTF-8 bytes and fails the test on any status other than 200.
     */
    private fun send(method: String, path: String, body: String) {
        val connection = URL("http://127.0.0.1:${Host.BACKEND_PORT}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        assertEquals(200, connection.responseCode)
    }

    @Test
    fun cancellingTheAccountTakesTheSmsCodeAndThatAccountCanNoLongerLogIn() {
        val (main, mine) = mine("13800000006")
        val settings = tap(main, mine.findViewById(R.id.ivSetting)) as SettingsAty
        val notice = tap(settings, settings.findViewById(R.id.rlLoginOut)) as LoginOutServiceActivity
        // The cancellation notice names the account's project.
        assertTrue(Host.visibleText(notice).contains("滨江花园"))

        val step = tap(notice, notice.findViewById(R.id.tvSubmit)) as SbpLoginServiceCodeActivity
        // The notice shows the phone number masked.
        assertTrue(Host.visibleText(step).contains("验证码将发送至 13******006"))
        step.findViewById<View>(R.id.tvGetCode).performClick()
        Host.settle(1000)
        val code = smsCode("13800000006", 13)
        // Uses the same sure-to-differ wrong code as the password test, for code type 13.
        step.findViewById<EditText>(R.id.etCode).setText(if (code == "000000") "111111" else "000000")
        step.findViewById<View>(R.id.tvSubmit).performClick()
        Host.settle(1000)
        assertEquals("验证码错误", lastToast())

        step.findViewById<EditText>(R.id.etCode).setText(code)
        val done = tap(step, step.findViewById(R.id.tvSubmit)) as SbpLoginServiceSuccessActivity
        // The success screen leads back to login, where the cancelled account is then refused with
        // its own message.
        val login = tap(done, done.findViewById(R.id.tvSubmit)) as LoginActivity

        assertTrue(logIn(login, "13800000006") === login)
        assertEquals("该账号已注销", lastToast())
    }

    @Test
    fun settingsShowThePushStateKeepTheSignSoundCopyThePushIdAndOpenThePolicyPages() {
        AliPushServiceImpl.initCloudChannel(Host.app) // as the app's start does once the user has agreed
        val (main, mine) = mine("13800000000")
        val settings = tap(main, mine.findViewById(R.id.ivSetting)) as SettingsAty
        assertTrue(Host.visibleText(settings).contains("已开启"))

        val sound = Config.signVoice
        // The switch writes Config.signVoice at once on click, with no settling.
        settings.findViewById<View>(R.id.sbSign).performClick()
        assertEquals(!sound, Config.signVoice)

        val cid = settings.findViewById<TextView>(R.id.tvCid).text.toString()
        assertEquals(PushUtils.getClientId(), cid)
        assertTrue("cid [$cid]", cid.isNotBlank())
        // Clicking the id row copies the id shown to the clipboard.
        settings.findViewById<View>(R.id.llCid).performClick()
        val clip = (Host.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(cid, clip.getItemAt(0).text.toString())

        settings.findViewById<View>(R.id.rl_privacy_policy).performClick()
        Host.settle(500)
        // The policy page is checked only through its intent; its WebParam URL must match the
        // app's string resource.
        val page = shadowOf(Host.app).nextStartedActivity
        val param = page.getSerializableExtra("web_param") as WebParam
        assertEquals(settings.getString(R.string.privacy_protocol_url), param.url)
    }

    @Test
    fun theMessageCenterCountsUnreadPushesByKindAndARowOpensItsPatrolTask() {
        // Starts with no stored messages, so the unread count below comes only from the one
        // notification sent.
        PushUtils.clearMessage()
        val main = logIn(loginScreen(), "13800000000") as FragmentActivity
        // Delivers a push the way the receiver gets one; the ticketId in its extras is the id the
        // patrol detail is later opened with.
        MyMessageReceiver().onNotification(Host.app, "巡更任务", "3号楼东门巡更",
            mapOf("type" to "37", "ticketId" to "P-7", "detailId" to "P-7", "projectId" to "${Config.lastProjectId}",
                "currentTime" to "1700000000000"))
        Host.idle()

        val home = main.findViewById<View>(R.id.ivMessage)
        assertTrue(Host.visibleText(main).toString() + main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }, home != null)
        val center = tap(main, home) as SbpMessageCenterAty
        assertTrue(Host.visibleText(center).containsAll(listOf("工单通知", "巡更通知", "巡检通知")))
        // One unread message before its kind is opened; opening the list marks it read, bringing
        // the count to 0.
        assertEquals(1, PushUtils.watchUnReadMessage().size)

        row(center.findViewById(R.id.rvData), "巡更通知").performClick()
        Host.settle(1000)
        val list = Host.follow(center) as SbpMessageAty
        assertTrue(Host.visibleText(list).contains("3号楼东门巡更"))
        assertEquals(0, PushUtils.watchUnReadMessage().size)

        // The message row is found by its 工单编号 label and clicked on its clMessage view.
        row(list.findViewById(R.id.rvData), "工单编号").findViewById<View>(R.id.clMessage).performClick()
        Host.settle(1000)
        val detail = shadowOf(Host.app).nextStartedActivity
        assertEquals(PatrolDetailAty::class.java.name to "P-7", detail.component!!.className to detail.getStringExtra("id_key"))
    }

    @Test
    fun theKanbanSwitchesBetweenTheOrderAndPatrolBoardsAndItsHelpExplainsTheOneShown() {
        val main = logIn(loginScreen(), "13800000000") as FragmentActivity
        // Selects the tab at index 2; the kanban fragment is then searched for below.
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        Host.settle(1000)
        // Fragments nest inside child managers, so the search goes down every level.
        fun all(fragments: List<Fragment>): List<Fragment> = fragments + fragments.flatMap { all(it.childFragmentManager.fragments) }
        val board = all(main.supportFragmentManager.fragments).filterIsInstance<SbpKanBanFragment>().single().requireView()
        val title = board.findViewById<TextView>(R.id.tvProject)

        val pick = tap(main, title) as KanbanProjectActivity
        pick.findViewById<View>(R.id.llXunGen).performClick()
        Host.settle(1000)
        // Picking a board finishes the picker and changes the board's title.
        assertTrue(pick.isFinishing)
        assertEquals("巡更看板", title.text.toString())

        board.findViewById<View>(R.id.imgTip).performClick()
        Host.settle(500)
        val tip = main.supportFragmentManager.findFragmentByTag("KanBanHomeTipDialog")!!.requireView()
        assertTrue(texts(tip).contains(main.getString(R.string.sbp_xungeng_title)))

        (tap(main, title) as KanbanProjectActivity).findViewById<View>(R.id.llGongDan).performClick()
        Host.settle(1000)
        assertEquals("工单看板", title.text.toString())
    }

    /**
     * The same recursive flattening, used by the home page test.
     */
    private fun all(fragments: List<Fragment>): List<Fragment> = fragments + fragments.flatMap { all(it.childFragmentManager.fragments) }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPictureChosenOnTheProfileIsUploadedAsTheAvatarThatMineShows() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val (main, mine) = mine("13800000003")
        val info = tap(main, mine.findViewById(R.id.clHeader)) as PersonInfoAty
        info.findViewById<View>(R.id.llHeader).performClick()
        Host.idle()
        Host.pastPickerGuard()
        Host.clickText("从相册选择")
        Host.idle()
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)

        // The picker's part: it compresses the chosen picture with the engine the app gave it, then hands it over.
        val size = 1600
        // Random pixels at 1600 by 1600 make a large JPEG for the compression to work on. The top
        // byte is forced to FF so every pixel is opaque.
        val pixels = IntArray(size * size) { Random.nextInt() or 0xFF000000.toInt() }
        val picture = File(Host.app.cacheDir, "IMG_0003.jpg").apply {
            outputStream().use { Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        }
        // Uses the selector config the app set up; calling its compress engine and result listener
        // directly replays the steps the picker takes.
        val config = SelectorProviders.getInstance().selectorConfig
        var compressed: String? = null
        config.compressFileEngine.onStartCompress(info, arrayListOf(Uri.fromFile(picture)),
            OnKeyValueResultCallbackListener { _, path -> compressed = path })
        // Polls, settling the loopers, until the callback sets a path or 15 s have passed.
        waitFor { compressed != null }
        config.onResultCallListener.onResult(arrayListOf(LocalMedia().apply {
            setId(3); setPath(picture.path); setRealPath(picture.path); setCompressPath(compressed)
            setCompressed(true); setMimeType("image/jpeg")
        }))
        waitFor { lastToast() == "头像修改成功" }
        assertEquals("头像修改成功", lastToast())

        // Lists the objects the backend stored under this phone's avatar key; there must be
        // exactly one upload.
        val stored = JSONObject(get("_stub/oss?prefix=avatar/13800000003")).getJSONArray("data")
        assertEquals(1, stored.length())
        assertTrue(Config.avatar, Config.avatar.endsWith("/avatar/13800000003"))
        val uploaded = URL("http://127.0.0.1:${Host.BACKEND_PORT}/lzm-oss/avatar/13800000003").readBytes()
        // Compared byte for byte, which shows the uploaded file is the compressed one.
        assertArrayEquals(File(compressed!!).readBytes(), uploaded)
        info.finish()
        main.supportFragmentManager.fragments.filterIsInstance<SbpMineFragment>().single().onResume()
        Host.settle(500)
        // With an avatar set, the image view is visible and the tvHeadTxt view is gone.
        assertEquals(View.VISIBLE to View.GONE, mine.findViewById<View>(R.id.ivHeader).visibility to mine.findViewById<View>(R.id.tvHeadTxt).visibility)
    }

    /**
     * Settles in 200 ms steps until done() is true or millis have passed. On timeout it returns
     * without failing, so the caller's next assertion reports the problem.
     */
    private fun waitFor(millis: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) Host.settle(200)
    }

    @Test
    fun theHomePagesProjectDialogSwitchesTheProjectItShows() {
        val main = logIn(loginScreen(), "13800000000") as FragmentActivity
        val home = all(main.supportFragmentManager.fragments).filterIsInstance<SbpHomeFragment>().single().requireView()
        val title = home.findViewById<TextView>(R.id.tvProject)
        assertEquals("演示项目", title.text.toString())
        // Opens the project dialog from the title, picks a row by name, and allows 1.5 s for the
        // switch.
        fun pick(name: String) {
            title.performClick()
            Host.settle(500)
            val dialog = main.supportFragmentManager.findFragmentByTag("SwitchProjectDialog")!!.requireView()
            row(dialog.findViewById(R.id.rvData), name).performClick()
            Host.settle(1500)
        }

        pick("滨江花园")
        assertEquals("滨江花园" to "滨江花园", title.text.toString() to Config.lastProjectName)
        pick("演示项目") // back to the project the other tests expect
        assertEquals("演示项目", title.text.toString())
    }

    @Test
    fun settingsCheckForANewerVersionAndQuickTapsOpenTheLab() {
        val (main, mine) = mine("13800000000")
        val settings = tap(main, mine.findViewById(R.id.ivSetting)) as SettingsAty
        try {
            // Raises the backend's target version so the check finds an update; the finally
            // restores the seeded version answer.
            send("PUT", "_stub/appVersions", """{"targetVersion":"9.9.9","message":"修复问题"}""")
            val prompt = tap(settings, settings.findViewById(R.id.llSettingCheckUpdate))
            assertEquals(UpdatePromptActivity::class.java, prompt.javaClass)
            assertTrue(Host.visibleText(prompt).containsAll(listOf("v 9.9.9", "修复问题")))
            prompt.finish()
        } finally {
            send("PUT", "_stub/appVersions", """{"targetVersion":"1.0.0","isForce":0,"appearType":1,"message":"新版本 1.0.0"}""")
        }

        val root = settings.findViewById<View>(R.id.ll_root)
        // Ten quick clicks start nothing yet; the eleventh, through tap, opens the lab.
        repeat(10) { root.performClick() }
        Host.settle(500)
        assertTrue(shadowOf(Host.app).nextStartedActivity == null)
        assertTrue(tap(settings, root) is LabActivity)
    }
}

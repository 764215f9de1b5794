/*
 * Drives the app's login screen under Robolectric and checks what a login leaves behind: the token
 * and user in SpAccessor, the project domain, the bottom tabs, the logout path, token refresh
 * under concurrent requests, and how UrlManager picks the base URL. Each test first starts the
 * backend, presets the protocol agreement flag and empties the stored server addresses. Tests then
 * open the login screen from the launcher intent, log in through the helper, and compare the
 * activity Host.follow returns with the login screen by identity to tell whether the app stayed or
 * moved on.
 */
package cn.welverex.sbp

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.dao.CommonDb
import cn.welverex.lzm.common.data.entity.AddressType
import cn.welverex.lzm.common.data.entity.ServerAddress
import cn.welverex.lzm.common.data.service.CommonService
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.ui.SbpMainFragment
import cn.welverex.sbp.ui.login.LoginActivity
import cn.welverex.sbp.ui.mine.SbpMineFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Log in through the app's own login screen against the backend stand-in, and what the login
 * rests on: the server address, the token refresh.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun start() {
        Host.startBackend()
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
        // Leaves no stored server address, so the base-URL test starts from the setting alone and
        // no row from an earlier test wins.
        CommonDb.get().getServerAddressDao().deleteAll()
    }

    /**
     * The launcher intent of the app's own package must open LoginActivity; anything else fails
     * the test with a ClassCastException at the cast.
     */
    private fun loginScreen(): LoginActivity =
        Host.launch(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!) as LoginActivity

    /**
     * Both fields are always set, even to an empty string, so the click sees exactly these values;
     * the 2000 ms settle gives the login request time before following to the top activity.
     */
    private fun logIn(screen: LoginActivity, phone: String, password: String): Activity {
        screen.findViewById<EditText>(R.id.sbp_et_phone)!!.setText(phone)
        screen.findViewById<EditText>(R.id.sbp_etPwd)!!.setText(password)
        screen.findViewById<TextView>(R.id.sbp_btnLogin)!!.performClick()
        Host.settle(2000)
        return Host.follow(screen)
    }

    /**
     * Reads the text from the custom toast layout's tvContent; null when no toast was shown or its
     * view has no such id.
     */
    private fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent)?.text?.toString()

    @Test
    fun theSeededUserLogsInAndReachesTheMainContent() {
        val top = logIn(loginScreen(), "13800000000", "123456")

        assertTrue(top is MainActivity)
        assertTrue((top as FragmentActivity).supportFragmentManager.fragments.any { it is SbpMainFragment })
        // The four bottom tab labels must all be visible, which shows the main fragment's content
        // was laid out and not only attached.
        assertTrue(Host.visibleText(top).containsAll(listOf("首页", "工作台", "看板", "我的")))
        assertTrue(SpAccessor.getString(SpAccessor.TOKEN, "").isNotEmpty())
        assertEquals("13800000000", SpAccessor.getUserInfo()!!.phone)
        assertTrue(Config.projectDomain.startsWith("http://127.0.0.1:${Host.BACKEND_PORT}"))
    }

    @Test
    fun anEmptyFieldOrAWrongPasswordKeepsTheUserOnTheLoginScreen() {
        val screen = loginScreen()
        // With an empty password the click returns the same screen instance, and the toast must be
        // exactly the password hint string.
        assertTrue(logIn(screen, "13800000000", "") === screen)
        assertEquals(screen.getString(R.string.hint_pwd_login), lastToast())

        assertTrue(logIn(screen, "13800000000", "wrong") === screen)
        assertFalse(screen.isFinishing)
        assertTrue(lastToast()!!.contains("密码"))
        // A refused login must not store any token.
        assertEquals("", SpAccessor.getString(SpAccessor.TOKEN, ""))
    }

    @Test
    fun loggingOutFromTheMinePageReturnsToLoginAndClearsTheUser() {
        val main = logIn(loginScreen(), "13800000000", "123456") as FragmentActivity
        val fragments = main.supportFragmentManager.fragments
        // Switches to the mine page in code; single() fails if the main fragment is missing or
        // duplicated.
        fragments.filterIsInstance<SbpMainFragment>().single().goMine()
        Host.settle(1000)
        val mine = main.supportFragmentManager.fragments.filterIsInstance<SbpMineFragment>().single()

        mine.requireView().findViewById<TextView>(R.id.tvLogout).performClick()
        Host.idle()
        // The logout asks for confirmation in a dialog, so the confirm text is clicked after the
        // looper is idled.
        Host.clickText("确定")
        Host.settle(2000)

        assertTrue(Host.follow(main) is LoginActivity)
        assertEquals("", ITokenProviderHelper.token)
        assertNull(SpAccessor.getUserInfo())
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceAndTheRequestsThatFailedTogetherRepeated() {
        logIn(loginScreen(), "13800000000", "123456")
        val token = ITokenProviderHelper.token
        // Sleeps one second past Host.TOKEN_TTL seconds so the stored token has expired before any
        // request is made.
        Thread.sleep((Host.TOKEN_TTL + 1) * 1000L)

        val service = RetrofitManager.create(CommonService::class.java)
        // Three requests run at once on a three-thread pool; invokeAll returns only after all
        // three finish, so each one has either failed or been repeated after the refresh.
        val answers = Executors.newFixedThreadPool(3).invokeAll(List(3) { Callable { service.getList("business/v1/info/feedback", emptyMap()).execute().body()!!.success() } })

        assertEquals(listOf(true, true, true), answers.map { it.get() })
        // The token must have changed, showing a refresh happened rather than the old token still
        // being accepted.
        assertNotEquals(token, ITokenProviderHelper.token)
    }

    @Test
    fun theServerAddressSettingGivesTheBaseUrlAndTheActiveAddressInCommonDbWins() {
        assertEquals("http://127.0.0.1:${Host.BACKEND_PORT}", UrlManager.getBaseUrl())

        val dao = CommonDb.get().getServerAddressDao()
        // Every existing row is deactivated first, so the inserted address is the only active one
        // when UrlManager is asked again.
        dao.getAll().forEach { dao.update(it.apply { active = false }) }
        dao.insert(ServerAddress("http://localhost:${Host.BACKEND_PORT}", AddressType.Test, true))

        assertEquals("http://localhost:${Host.BACKEND_PORT}", UrlManager.getBaseUrl())
    }
}

package cn.welverex.lzm.scaffold

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.CurrentUserInfo
import cn.welverex.lzm.scaffold.ui.GuideActivity
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.scaffold.ui.dialog.ProtocolAgreeDialog
import cn.welverex.lzm.scaffold.ui.fragment.MainFragment
import cn.welverex.lzm.user.ui.LoginActivity
import cn.welverex.sbp.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: launcher, first-run consent, the login gate, and MainActivity's onNewIntent flags.
 * The login screen comes with a later issue, so its route leads here to a plain screen that only
 * shows the app asked for it.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun launcher(): Intent = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!

    private fun consentDialog(activity: Activity) =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag(ProtocolAgreeDialog.TAG) as DialogFragment?

    private fun logIn() {
        SpAccessor.put(SpAccessor.USER_INFO, CurrentUserInfo(1, "13800000000", "nick", "name"))
        SpAccessor.put(SpAccessor.TOKEN, "a-token")
    }

    @Test
    fun firstRunShowsConsentThenAgreeingLeadsToTheLoginScreen() {
        val guide = Host.launch(launcher())
        assertTrue(guide is GuideActivity)
        val dialog = consentDialog(guide)!!
        assertTrue(Host.visibleText(guide).any { it.contains("同意") })

        dialog.requireView().findViewById<TextView>(R.id.tvAgree)!!.performClick()
        val top = Host.follow(guide)

        assertTrue(SpAccessor.getBool(SpAccessor.USER_AGREE_ALL_PROTOCOL, false))
        assertTrue(top is LoginActivity)
    }

    @Test
    fun refusingConsentLeavesTheAppWithoutStoringIt() {
        val guide = Host.launch(launcher())
        consentDialog(guide)!!.requireView().findViewById<TextView>(R.id.tvRefuse)!!.performClick()
        Host.idle()

        assertTrue(guide.isFinishing)
        assertFalse(SpAccessor.getBool(SpAccessor.USER_AGREE_ALL_PROTOCOL, false))
        assertNull(org.robolectric.Shadows.shadowOf(Host.app).nextStartedActivity)
    }

    @Test
    fun withConsentStoredTheLauncherGoesStraightToTheLoginScreen() {
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
        assertTrue(Host.launch(launcher()) is LoginActivity)
    }

    @Test
    fun logoutIntentClearsTheUserButKeepsTheConsent() {
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
        val gate = Host.launch(launcher())
        logIn()

        MainActivity.lunch(gate, logout = true)

        assertTrue(Host.follow(gate) is LoginActivity)
        assertNull(SpAccessor.getUserInfo())
        assertEquals("", SpAccessor.getString(SpAccessor.TOKEN, ""))
        assertTrue(SpAccessor.getBool(SpAccessor.USER_AGREE_ALL_PROTOCOL, false))
    }

    @Test
    fun showContentIntentShowsTheMainContent() {
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
        val gate = Host.launch(launcher())
        logIn()

        MainActivity.lunch(gate, showContent = true)

        val main = Host.follow(gate) as MainActivity
        assertTrue(main.supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName)!!.isResumed)
        assertTrue(Host.visibleText(main).containsAll(listOf("首页", "我的")))
    }
}

/*
 * Tests the user module's LoginActivity, reached through its route UserPath.LOGIN, against the
 * backend that setUp starts before every test. Routing only records the start on the Robolectric
 * application, and Host.launch then builds the screen from that recorded intent. logIn() types the
 * credentials, checks that the button is enabled and taps it. The tests then read the token and
 * user saved in SpAccessor, the next started activity and the latest toast.
 */
package cn.welverex.lzm.user

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.route.UserPath
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.LoginedUser
import cn.welverex.lzm.user.ui.LoginActivity
import cn.welverex.sbp.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The login screen at /user/login against the backend stand-in's seeded user. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() {
        Host.startBackend()
    }

    /**
     * The route is not followed by itself: the intent it queued is taken and launched as an
     * activity. Host.idle runs the text listeners before the button is checked, and a disabled
     * button fails here rather than during the click.
     */
    private fun logIn(phone: String, password: String): LoginActivity {
        ARouterUtil.navigation(Host.app, UserPath.LOGIN)
        val login = Host.launch(shadowOf(Host.app).nextStartedActivity) as LoginActivity
        login.findViewById<EditText>(R.id.etLoginPhone)!!.setText(phone)
        login.findViewById<EditText>(R.id.etLoginPassword)!!.setText(password)
        Host.idle()
        val button = login.findViewById<TextView>(R.id.btnLogin)!!
        assertTrue(button.isEnabled)
        button.performClick()
        Host.settle()
        return login
    }

    @Test
    fun theSeededUserIsStoredAndTheMainContentAskedFor() {
        val login = logIn("13800000000", "123456")

        // A successful login leaves a non-empty token and the entered phone in the stored user
        // info.
        assertTrue(SpAccessor.getString(SpAccessor.TOKEN, "").isNotEmpty())
        assertEquals("13800000000", SpAccessor.getUserInfo()!!.phone)
        val next = shadowOf(Host.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // MainActivity must be started with showContent set to true, and the login screen must be
        // finishing.
        assertTrue(next.getBooleanExtra("showContent", false))
        assertTrue(login.isFinishing)
    }

    @Test
    fun thePhoneFieldOffersTheStoredLoginsAndATapFillsThem() {
        ARouterUtil.navigation(Host.app, UserPath.LOGIN)
        val login = Host.launch(shadowOf(Host.app).nextStartedActivity) as LoginActivity
        // The stored login is written after the screen is up, so the history list has to be read
        // when the phone field gains focus, not when the screen is created.
        UserDbUtil.saveLoginUsers(listOf(LoginedUser(phone = "13800000000", password = "123456", time = 1L)))
        // Focus goes to the password first and then back to the phone, so the phone field gets a
        // real focus change even if it started out focused.
        login.findViewById<EditText>(R.id.etLoginPassword)!!.requestFocus()
        login.findViewById<EditText>(R.id.etLoginPhone)!!.requestFocus()
        Host.settle()

        val row = login.findViewById<RecyclerView>(R.id.viewHistory)!!.getChildAt(0) as TextView
        assertEquals("13800000000", row.text.toString())
        row.performClick()
        assertEquals("123456", login.findViewById<EditText>(R.id.etLoginPassword)!!.text.toString())
    }

    @Test
    fun aWrongPasswordStaysWithTheServersMessage() {
        val login = logIn("13800000000", "654321")

        assertFalse(login.isFinishing)
        assertNull(shadowOf(Host.app).nextStartedActivity)
        // The empty default shows that no token was stored at all.
        assertEquals("", SpAccessor.getString(SpAccessor.TOKEN, ""))
        // The app's toasts use a custom view, so the message is read from its tvContent text
        // rather than from the toast's own text.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvContent)!!
        assertEquals("手机号或密码错误", toast.text.toString())
    }
}

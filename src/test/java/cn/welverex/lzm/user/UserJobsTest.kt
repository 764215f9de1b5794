package cn.welverex.lzm.user

import android.widget.TextView
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.user.ui.AboutActivity
import cn.welverex.lzm.user.ui.SettingsActivity
import cn.welverex.sbp.Host
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Jobs of the user module's own screens: settings and the about page it leads to. */
@RunWith(RobolectricTestRunner::class)
class UserJobsTest {

    @Before
    fun start() {
        Host.startBackend()
    }

    @Test
    fun settingsListItsItemsKeepsTheSoundSwitchAndOpensAbout() {
        ARouterUtil.navigation(Host.app, "/user/settings")
        val settings = Host.launch(shadowOf(Host.app).nextStartedActivity) as SettingsActivity
        val shown = Host.visibleText(settings)
        listOf("设置", "通知声音", "清除缓存", "检查更新", "关于我们", "退出登录").forEach { assertTrue(it, it in shown) }
        // Only the presence of a cache size is checked, not its value.
        assertTrue(settings.findViewById<TextView>(R.id.tvCacheSize).text.isNotEmpty())

        val sound = settings.findViewById<cn.welverex.lzm.common.widget.SwitchButton>(R.id.sbSound)
        // The switch starts off, and one click stores true under notify_sound.
        assertFalse(sound.isChecked)
        sound.performClick()
        assertTrue(SpAccessor.getBool("notify_sound", false))

        settings.findViewById<android.view.View>(R.id.rlAboutUs).performClick()
        val about = Host.follow(settings)
        assertTrue(about is AboutActivity)
        val year = Calendar.getInstance().get(Calendar.YEAR)
        assertTrue("© $year 样例集团" in Host.visibleText(about))
    }
}

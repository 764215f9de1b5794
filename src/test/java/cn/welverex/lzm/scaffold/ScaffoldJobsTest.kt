/*
 * Robolectric tests of three scaffold screens: the tab shell built from a tab list stored in
 * SpAccessor, the update reminder that hands the user to the app store, and ShareActivity, which
 * passes a deep link's query values on to MainActivity. The start method runs before each test. It
 * starts the backend and stores protocol consent, so the screens open past the first-run consent
 * step that StartTest covers.
 */
package cn.welverex.lzm.scaffold

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.scaffold.ui.ShareActivity
import cn.welverex.lzm.scaffold.ui.UpdateRemindActivity
import cn.welverex.lzm.scaffold.ui.fragment.MainFragment
import cn.welverex.sbp.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs of the scaffold package: the tab shell, the update page, the share link. */
@RunWith(RobolectricTestRunner::class)
class ScaffoldJobsTest {

    @Before
    fun start() {
        Host.startBackend()
        // Consent is stored before any screen launches. StartTest shows that without it the
        // launcher opens GuideActivity and its consent dialog.
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
    }

    @Test
    fun theTabShellShowsTheStoredTabs() {
        // The stored list has two tabs, pageIds 1001 and 1004, titled 主页 and 个人. The assertions
        // below expect these titles and nothing outside the list.
        SpAccessor.put("main_tabbar", """[{"pageId":1001,"title":"主页","icon":"tabbar_first_unselect","iconUrl":"",
            "activatedIcon":"tabbar_first_select","activatedIconUrl":"","pageData":{"url":""},"showRedDot":false,"number":0},
            {"pageId":1004,"title":"个人","icon":"tabbar_fourth_unselect","iconUrl":"","activatedIcon":"tabbar_fourth_select",
            "activatedIconUrl":"","pageData":{"url":""},"showRedDot":false,"number":0}]""")
        val host = Host.launch(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!) as FragmentActivity
        // commitNow runs the replacement at once, so MainFragment already fills the content view
        // and reads the stored list before the settle.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, MainFragment()).commitNow()
        Host.settle(1000)

        val texts = Host.visibleText(host)
        assertTrue(texts.containsAll(listOf("主页", "个人")))
        // 商城 is not in the stored list, so it must not show; the bar follows the list alone.
        assertFalse(texts.contains("商城"))
    }

    @Test
    fun theUpdatePageSendsTheUserToTheStore() {
        val page = Robolectric.buildActivity(UpdateRemindActivity::class.java).setup().get()
        assertTrue(Host.visibleText(page).contains(page.getString(R.string.update_remind)))

        // The store intent is read right after the click, so the button starts it within the click
        // itself.
        page.findViewById<TextView>(R.id.tvGoUpdate)!!.performClick()

        val store = shadowOf(Host.app).nextStartedActivity
        // The store URI carries Host.app.packageName, so the expected value follows the app's own
        // package.
        assertEquals("market://details?id=${Host.app.packageName}", store.dataString)
    }

    @Test
    fun aShareLinkOpensTheMainPageWithWhatItNames() {
        // infoUrl carries its own ? and = after the last &, so this checks that the value reaches
        // the extra whole. shopType is sent but never checked.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("welverex://share?id=7&jumptype=12&shopType=1&infoUrl=https://example.org/a?b=1"))
        val share = Robolectric.buildActivity(ShareActivity::class.java, link).setup().get()
        Host.settle(500)

        val main = shadowOf(Host.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("7", main.getStringExtra("share_id"))
        assertEquals("12", main.getStringExtra("share_jump_type"))
        assertEquals("https://example.org/a?b=1", main.getStringExtra("share_info_url"))
        // ShareActivity finishes itself after forwarding the link.
        assertTrue(share.isFinishing)
    }
}

/*
 * Checks the home page and the splash against the local backend. Ads are posted to its _stub/ads
 * path, the home tab is opened inside MainFragment, and the menu list is scrolled row by row to
 * gather every shown view and text. The banner tests read the banner adapter's data and the header
 * gradient view. The splash test first logs in so the app saves the launch ad's picture, then
 * resets the once-per-process flag with freshStart, launches again and checks a pixel of the
 * splash picture before the main fragment takes over. Every ad is deleted before each test, so
 * only the test's own ads show.
 */
package cn.welverex.lzm.scaffold

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.adapter.CommonBannerAdapter
import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.connector.menu.base.B2bImageView
import cn.welverex.lzm.connector.menu.base.MenuItemViewStyle20
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.scaffold.ui.fragment.IndexFragment
import cn.welverex.lzm.scaffold.ui.fragment.MainFragment
import cn.welverex.lzm.scaffold.ui.fragment.SplashFragment
import cn.welverex.lzm.scaffold.ui.widget.IndexTopGradientView
import cn.welverex.lzm.scaffold.util.FileUtl
import cn.welverex.sbp.Host
import cn.welverex.sbp.ui.SbpMainFragment
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The home page, its content from the backend stand-in, and the splash with the launch ad. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IndexJobsTest {

    private val base = "http://127.0.0.1:${Host.BACKEND_PORT}/"

    @Before
    fun start() {
        Host.startBackend()
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
        // Deleting every ad first keeps ads from earlier tests out of the banner and the splash.
        send("DELETE", "_stub/ads", null)
    }

    /**
     * Sends method to path and returns the reply text. doOutput is set only when there is a body,
     * so a DELETE sends none. Reading the input stream throws on an error status, which fails the
     * test.
     */
    private fun send(method: String, path: String, body: String?): String {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return connection.inputStream.reader().readText()
    }

    /** An ad of [type] (1 home banner, 5 launch) whose picture the stand-in serves. */
    private fun addAd(type: Int, imageUrl: String) =
        send("POST", "_stub/ads", """{"type":$type,"title":"ad","imageUrl":"$imageUrl","jumpType":0}""")

    /** Also runs the frames and delayed messages due in [millis] of the main looper's clock. */
    private fun settle(millis: Long) {
        // Works in 100 ms steps, so 4000 gives 40 steps, and any millis under 100 does nothing.
        repeat((millis / 100).toInt()) {
            Host.settle(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /** The home page as the tab shell shows it: MainFragment with the home tab (page 1001). */
    private fun openIndex(): IndexFragment {
        // Stored before launch so that MainFragment reads this one-tab bar when it builds its
        // tabs.
        SpAccessor.put("main_tabbar", """[{"pageId":1001,"title":"主页","icon":"tabbar_first_unselect","iconUrl":"",
            "activatedIcon":"tabbar_first_select","activatedIconUrl":"","pageData":{"url":""},"showRedDot":false,"number":0}]""")
        val host = Host.launch(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!) as FragmentActivity
        // commitNow adds the fragment at once, so its child fragments can be looked up after the
        // settle.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, MainFragment()).commitNow()
        settle(4000)
        // single fails unless there is exactly one MainFragment holding exactly one IndexFragment.
        return host.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<IndexFragment>().single()
    }

    /** What the menu list shows, scrolled from its first row to its last. */
    private fun menuViews(index: IndexFragment): List<View> {
        val list = index.requireView().findViewById<RecyclerView>(R.id.rvIndex)
        val seen = mutableListOf<View>()
        fun collect(view: View) {
            // Only shown views count. seen keeps each view once, in first-seen order, because rows
            // stay on screen across several scroll positions.
            if (!view.isShown) return
            if (view !in seen) seen.add(view)
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        // Rows off screen are not children of the list, so the list is scrolled to every position
        // in turn and collected after each scroll.
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            settle(300)
            collect(list)
        }
        return seen
    }

    private fun List<View>.texts() = filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun theHomePageShowsTheMenuTheBannerAndANotice() {
        addAd(1, base + "static/img/ff3366.png")
        val index = openIndex()

        val banner = index.requireView().findViewById<Banner<*, *>>(R.id.bannerIndex)
        // realCount is the number of ads given to the banner, here the single ad posted above.
        assertEquals(1, banner.realCount)
        val bannerPicture = (banner.adapter as CommonBannerAdapter).getData(0).imageUrl
        assertEquals(base + "static/img/ff3366.png", bannerPicture)
        val texts = menuViews(index).texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("报事报修", "访客邀请")))
        assertTrue(texts.toString(), texts.contains("欢迎使用"))
    }

    @Test
    fun eachKindOfMenuGroupShowsItsContent() {
        val views = menuViews(openIndex())
        val texts = views.texts()

        assertTrue(texts.containsAll(listOf("报事报修", "生活缴费")))   // standard menu items
        assertTrue(texts.contains("欢迎使用"))                          // notices
        assertTrue(texts.containsAll(listOf("有机大米", "山泉水")))       // recommended goods
        assertTrue(texts.containsAll(listOf("亲子运动会", "园区读书会"))) // park activities
        assertTrue(texts.contains("园区新增充电桩"))                      // news for the home page
        // This news item is expected to stay off the home page.
        assertFalse(texts.contains("电梯维保通知"))
        assertEquals(2, views.filterIsInstance<MenuItemViewStyle20>().size) // union services
        assertEquals(1, views.filterIsInstance<B2bImageView>().size)        // enterprise service
    }

    @Test
    fun theBannerColourTagColoursTheHeaderAndUntaggedBannersGetTheDefault() {
        addAd(1, base + "static/img/ff3366.png?lzmBgColor=#FF3366")
        addAd(1, base + "static/img/33aa66.png")
        val index = openIndex()

        val banners = (index.requireView().findViewById<Banner<*, *>>(R.id.bannerIndex).adapter as CommonBannerAdapter)
        assertEquals(Color.parseColor("#FF3366"), banners.getData(0).bgColor)
        assertEquals(ContextCompat.getColor(index.requireContext(), R.color.c1), banners.getData(1).bgColor)
        // The header takes the colour of the first banner, the one shown at the start.
        assertEquals(Color.parseColor("#FF3366"), index.requireView().findViewById<IndexTopGradientView>(R.id.rlBg).currentColor)
    }

    /**
     * The launch ad is fetched once per start of the app's process; the test JVM is one process
     * for all tests, so each launch here is made a fresh start.
     */
    private fun freshStart() {
        // launchAd is private, so reflection replaces it on StartUpConfig.impl with a new lazy
        // whose value is false.
        StartUpConfig::class.java.getDeclaredField("launchAd").apply { isAccessible = true }.set(StartUpConfig.impl, lazy { false })
    }

    /** Logs the seeded user in on the app's login screen, which leads to the main screen. */
    private fun logIn(launcher: android.content.Intent): MainActivity {
        val screen = Host.launch(launcher)
        screen.findViewById<EditText>(R.id.sbp_et_phone)!!.setText("13800000000")
        screen.findViewById<EditText>(R.id.sbp_etPwd)!!.setText("123456")
        screen.findViewById<TextView>(R.id.sbp_btnLogin)!!.performClick()
        // The 2000 ms give the login request and the screen change time; Host.follow then returns
        // the activity the login screen started.
        Host.settle(2000)
        return Host.follow(screen) as MainActivity
    }

    @Test
    fun withALaunchAdTheSplashShowsItsPictureThenTheMainScreen() {
        addAd(5, base + "static/img/3366ff.png")
        val launcher = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
        freshStart()
        // This first launch with a launch ad downloads the ad's picture into the splash file.
        logIn(launcher)
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 s for the saved file to appear.
        while (!FileUtl.getSplashFile(Host.app).exists() && System.currentTimeMillis() < end) Host.settle(100)
        assertTrue(FileUtl.getSplashFile(Host.app).exists())

        freshStart()
        val main = Host.launch(launcher) as MainActivity
        val splash = main.supportFragmentManager.fragments.filterIsInstance<SplashFragment>().single()
        val picture = splash.requireView().findViewById<ImageView>(R.id.ivSplash)
        // Loops until the picture is set or the splash is no longer added.
        while (picture.drawable == null && splash.isAdded) Host.settle(50)
        // The bitmap is copied to ARGB_8888 so getPixel reads a known format, and the check
        // expects a strongly blue pixel with little red.
        val pixel = (picture.drawable as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, false).getPixel(1, 1)
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 100)

        val gone = System.currentTimeMillis() + 3000
        // Waits for up to 3 s for the splash to be removed.
        while (splash.isAdded && System.currentTimeMillis() < gone) Host.settle(50)
        assertTrue(main.supportFragmentManager.fragments.none { it is SplashFragment })
        // Once the splash is gone, the main screen holds SbpMainFragment.
        assertTrue(main.supportFragmentManager.fragments.any { it is SbpMainFragment })
    }
}

/*
 * Drives the connector module's widgets and dialogs under Robolectric, each hosted in a fresh bare
 * Activity. Covered are the address wheels feeding ChooseAddress, the day/hour/minute picker,
 * InputDialog's range, CountDownView's ticking, MultiTipPhotoView's cells and preview,
 * HtmlWebView's image bridge and the app update check. Every test runs after start(), which brings
 * up the local backend on Host.BACKEND_PORT before any widget can call it. Time only moves when a
 * test calls pass(), which idles the main looper, so animations, scrolls, timers and dialog
 * display happen only at those points. Widgets are found by walking the view tree or the top
 * dialog's decor view.
 */
package cn.welverex.lzm.connector

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.connector.address.AddressHelper
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.widget.ChooseAddress
import cn.welverex.lzm.connector.common.dialog.InputDialog
import cn.welverex.lzm.connector.common.dialog.LzmTimePicker2Dialog
import cn.welverex.lzm.connector.common.widget.CountDownView
import cn.welverex.lzm.connector.photo.MultiTipPhotoView
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.TipPhotoBean
import cn.welverex.lzm.connector.util.OptionsPickerViewUtils
import cn.welverex.lzm.connector.webview.HtmlWebView
import cn.welverex.sbp.Host
import java.net.URL
import java.net.HttpURLConnection
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertNull
import cn.welverex.lzm.user.ui.UpdatePromptActivity
import cn.welverex.lzm.connector.update.AppUpdateServiceUtils
import androidx.fragment.app.FragmentActivity
import com.contrarywind.view.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** Widgets of the connector package: address picker, date/time and number dialogs, count-down, rich text. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetJobsTest {

    /**
     * Rebuilt by start() before every test, so no widget, dialog or content view carries over from
     * one test to the next.
     */
    private lateinit var activity: Activity

    /**
     * The order matters: the backend is started and the protocol flag stored as agreed before the
     * activity is created, so anything the activity or a widget reads at creation already sees
     * both.
     */
    @Before
    fun start() {
        Host.startBackend()
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Lets [millis] of the device's time pass: animations, timers and layout run. */
    private fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Flattens the tree in pre-order: the view itself first, then each child's whole subtree in
     * child order. A view that is not a ViewGroup yields only itself. Tests use it to reach dialog
     * widgets by type rather than by id, so the list order decides which wheel is which.
     */
    private fun View.views(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views() } else emptyList()

    /** A finger taps the row [rows] below the centre of the wheel (a wheel shows seven rows). */
    private fun WheelView.tapRow(rows: Int) {
        // Rows are height / 7 tall, measured from the centre. For a 700 px wheel the centre is at
        // 350 and a row is 100, so rows = 1 taps y = 450 and rows = -1 taps y = 250.
        val y = height / 2f + rows * height / 7f
        // DOWN and UP share one down time and spot and come 50 ms apart, so the wheel reads a tap
        // on a row rather than a drag or fling.
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 2f, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, width / 2f, y, 0))
        // A full second lets the wheel scroll the tapped row to the centre and report its
        // selection before the next step reads it.
        pass(1000)
    }

    /** A finger moves the picker list up by [rows] items, and it comes to rest. */
    private fun RecyclerView.turn(rows: Int) {
        // The distance is the first visible row's height times the count, which assumes equal row
        // heights and a laid-out first child. With 40 px rows, turn(8) scrolls 320 px.
        smoothScrollBy(0, getChildAt(0).height * rows)
        // Three seconds let the smooth scroll finish and the list come to rest on its final row.
        pass(3000)
    }

    /**
     * Throws if no dialog is showing or it has no window, so a dialog that failed to open stops
     * the test here.
     */
    private fun dialogView() = Host.topDialog()!!.window!!.decorView

    @Test
    fun aPickedProvinceCityAndAreaReachTheAddressWidget() {
        // An empty attribute set stands in for the XML attributes the widget would get from a
        // layout.
        val chooser = ChooseAddress(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(chooser)
        pass(100)

        // Stays null if the confirm callback never fires, so the assertion below then fails on
        // null.
        var picked: String? = null
        // getSelect is resolved inside the callback on the picker's receiver and turns the three
        // chosen positions into one joined address string.
        OptionsPickerViewUtils(activity).show { province, city, area -> picked = getSelect(province, city, area) }
        pass(500)
        // Tree order decides which wheel is which: the first WheelView found is the province wheel
        // and the second the city wheel.
        val wheels = dialogView().views().filterIsInstance<WheelView>()
        wheels[0].tapRow(1)      // 北京市
        wheels[0].tapRow(-1)     // back to 广东省, whose cities come back
        wheels[1].tapRow(1)      // 广州市
        // The area wheel is never touched, so the area part of the result is whatever that wheel
        // holds after the city change.
        Host.clickText("确定")
        pass(500)
        assertEquals("广东省广州市天河区", picked)

        // The address is not given to the widget directly. Setting it through AddressHelper must
        // reach the chooser that is already on screen.
        AddressHelper.setAddressInfo(AddressInfo().apply { userName = "张三"; userTel = "13800000000"; address = picked })
        pass(100)
        assertEquals("广东省广州市天河区", chooser.findViewById<TextView>(R.id.tvAddress).text.toString())
        // The user line joins the name and the phone with two spaces.
        assertEquals("张三  13800000000", chooser.findViewById<TextView>(R.id.tvUser).text.toString())
        // Once an address is shown, the prompt to choose one is gone.
        assertEquals(View.GONE, chooser.findViewById<View>(R.id.tvChoose).visibility)
    }

    @Test
    fun theTimePickerGivesBackThePickedDayHourAndMinute() {
        // Stays null unless the dialog's callback runs on confirm.
        var chosen: String? = null
        LzmTimePicker2Dialog(activity) { chosen = it }.show()
        pass(1000)
        val view = dialogView()
        // Each list moves down from its first row: two rows on the day list, eight on the hour
        // list and thirty on the minute list. The expected result below assumes the first rows are
        // today, hour 00 and minute 00.
        view.findViewById<RecyclerView>(R.id.rcvDatePicker).turn(2)
        view.findViewById<RecyclerView>(R.id.rcvHourPicker).turn(8)
        view.findViewById<RecyclerView>(R.id.rcvMinutePicker).turn(30)
        Host.clickText("确定")

        // The expected day is taken from the same clock as the dialog, two days ahead. "%tF"
        // formats it as year-month-day, and " 08:30" is appended for the hour and minute chosen
        // above.
        val day = Calendar.getInstance(Locale.CHINA).apply { add(Calendar.DAY_OF_MONTH, 2) }
        assertEquals(String.format(Locale.CHINA, "%tF 08:30", day), chosen)
    }

    @Test
    fun theNumberDialogKeepsTheTypedNumberWithinOneAndTheMaximum() {
        // Collects what each dialog hands back, in order, one entry per confirmed dialog.
        val results = mutableListOf<Int>()
        for (typed in listOf("120", "999", "0")) {
            // A new dialog is made for each typed value. The 250 is the upper bound the expected
            // results show, and the listener adds each confirmed number to results.
            InputDialog(activity, 5, 250).apply { setOnInputContentListener { results.add(it) } }.show()
            pass(100)
            // single() insists that the dialog holds exactly one EditText.
            dialogView().views().filterIsInstance<EditText>().single().setText(typed)
            Host.clickText("确定")
            pass(100)
        }
        // 120 lies inside the range and is kept, 999 is cut to the maximum 250, and 0 is raised to
        // 1.
        assertEquals(listOf(120, 250, 1), results)
    }

    @Test
    fun theCountDownShowsWhatIsLeftAndEndsAtZero() {
        // The view is built with an empty attribute set, as if it were inflated from a layout with
        // no attributes.
        val countDown = CountDownView(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(countDown)
        var finished = false
        countDown.setOnFinishListener { finished = true }
        // 3,725,000 ms is 1 h 2 min 5 s, so the three fields show 01:02:05.
        countDown.setStarTime(3_725_000)
        pass(100)
        // Reads hour, minutes and seconds and joins them with ':' in that order.
        fun shown() = listOf(R.id.tv_hour, R.id.tv_minutes, R.id.tv_second).joinToString(":") { countDown.findViewById<TextView>(it).text }
        assertEquals("01:02:05", shown())
        // Two seconds of looper time take two seconds off the display, giving 01:02:03.
        pass(2000)
        assertEquals("01:02:03", shown())
        // Idling for the whole starting amount is more than is left, so the count must stop at
        // zero rather than go below it and must call the finish listener.
        pass(3_725_000)
        assertEquals("00:00:00", shown())
        assertTrue(finished)
        // One built in code, with no attributes, shows its countdown too.
        val inCode = CountDownView(activity)
        activity.setContentView(inCode)
        // 90,061,000 ms is 86,400,000 + 3,600,000 + 60,000 + 1,000, which is one day, one hour,
        // one minute and one second, so the four fields show 01:01:01:01.
        inCode.setStarTime(90_061_000)
        pass(100)
        assertEquals("01:01:01:01", listOf(R.id.tv_day, R.id.tv_hour, R.id.tv_minutes, R.id.tv_second).joinToString(":") { inCode.findViewById<TextView>(it).text })
    }

    @Test
    fun aReadOnlyTipPhotoListLeavesOutItsEmptyCells() {
        val photos = MultiTipPhotoView(activity)
        activity.setContentView(photos)
        // The false makes the list read-only. One bean has no picture and one has a picture, so
        // only the filled one should get a cell.
        photos.bind(listOf(TipPhotoBean("正面"), TipPhotoBean("反面", PickMediaUtil.PictureBean(0L, "/sdcard/b.jpg", ""))), false)
        // Each round sleeps on the real clock and then idles the looper, so work done off the main
        // thread can finish and post its results before the child count is read.
        repeat(10) { Thread.sleep(50); pass(50) }
        assertEquals(1, photos.childCount)
    }

    @Test
    fun aTappedTipPhotoOpensThePreviewOnItFromTheListBoundLast() {
        val photos = MultiTipPhotoView(activity)
        activity.setContentView(photos)
        fun picture(path: String) = PickMediaUtil.PictureBean(0L, path, "")
        // Taps the picture in the given cell and reads the preview intent it starts: the uri list
        // under TAG_PATH and the start index under TAG_POSITION, or -1 when no index is sent.
        fun tapPicture(cell: Int): Pair<List<String>, Int> {
            photos.getChildAt(cell).findViewById<View>(R.id.iv).performClick()
            val opened = shadowOf(activity).nextStartedActivity
            @Suppress("DEPRECATION")
            val uris = opened.getParcelableArrayExtra(ImageBrowseActivity.TAG_PATH)!!.map { (it as Uri).toString() }
            return uris to opened.getIntExtra(ImageBrowseActivity.TAG_POSITION, -1)
        }
        // In edit mode an empty cell comes first: the first picture is the second cell.
        photos.bind(listOf(TipPhotoBean("正面"), TipPhotoBean("反面", picture("/sdcard/a.jpg")), TipPhotoBean("侧面", picture("/sdcard/b.jpg"))))
        repeat(10) { Thread.sleep(50); pass(50) }
        // Cell 0 is the empty cell for adding a photo. Cell 1 holds a.jpg, which is index 0 of the
        // preview's list of pictures only, so the empty bean is left out of that list.
        assertEquals(listOf("/sdcard/a.jpg", "/sdcard/b.jpg") to 0, tapPicture(1))
        // Bound again with other pictures, the cells it reuses open those.
        photos.bind(listOf(TipPhotoBean("正面", picture("/sdcard/c.jpg")), TipPhotoBean("反面", picture("/sdcard/d.jpg"))), false)
        repeat(10) { Thread.sleep(50); pass(50) }
        assertEquals(listOf("/sdcard/c.jpg", "/sdcard/d.jpg") to 1, tapPicture(1))
    }

    @Test
    fun aTappedImageOfTheNewsOpensThePreviewOnIt() {
        val first = "http://127.0.0.1:${Host.BACKEND_PORT}/news/a.png"
        val second = "http://127.0.0.1:${Host.BACKEND_PORT}/news/b.png"
        // A null attribute set, as when the view is built in code.
        val page = HtmlWebView(activity, null)
        activity.setContentView(page)
        page.loadHtml("<p>通知</p><img src=\"$first\"/><img src=\"$second\"/>")
        // The page is loaded: what the device's WebView reports for data with no base URL.
        shadowOf(page).webViewClient.onPageFinished(page, "about:blank")
        // Once the page has finished, the view loads a javascript: URL that installs the script
        // calling saveImageUrl, and the assertion looks for it in the last loaded URL.
        assertTrue(shadowOf(page).lastLoadedUrl.contains("window.imageListener.saveImageUrl"))

        // What the script loaded on the page does: hand over each image, then the tapped one.
        val bridge = shadowOf(page).getJavascriptInterface("imageListener")
        // Finds the bridge method by its declared name (there must be exactly one) and makes it
        // accessible, so a method that is not public can still be invoked the way the page's
        // script would.
        fun call(name: String, vararg args: String) = bridge.javaClass.declaredMethods.single { it.name == name }
            .apply { isAccessible = true }.invoke(bridge, *args)
        call("saveImageUrl", first)
        call("saveImageUrl", second)
        // "undefined" is what the script would pass as the second argument when it has no value
        // for it.
        call("clickImage", second, "undefined")

        val preview = Host.follow(activity)
        // The tapped image must open ImageBrowseActivity, seen as the screen Host.follow returns.
        assertEquals(ImageBrowseActivity::class.java, preview.javaClass)
        @Suppress("DEPRECATION")
        val uris = preview.intent.getParcelableArrayExtra(ImageBrowseActivity.TAG_PATH)!!.map { (it as Uri).toString() }
        // Both saved URLs are handed to the preview in the order they were saved.
        assertEquals(listOf(first, second), uris)
        // The pager opens on index 1, the second image, which is the one tapped.
        assertEquals(1, preview.findViewById<ViewPager>(R.id.vp).currentItem)
    }

    /**
     * Sets the version the local backend reports as the latest by PUTting the given JSON to its
     * _stub/appVersions endpoint.
     */
    private fun setLatestVersion(body: String) {
        val connection = URL("http://127.0.0.1:${Host.BACKEND_PORT}/_stub/appVersions").openConnection() as HttpURLConnection
        connection.requestMethod = "PUT"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        // With HttpURLConnection the request only completes once the response is asked for, so
        // opening and closing the input stream makes sure the PUT has been handled before the
        // check runs.
        connection.inputStream.close()
    }

    @Test
    fun theUpdateCheckShowsANewerVersionAndOtherwiseSaysTheAppIsUpToDate() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        try {
            // 9.9.9 is ahead of the app's own version, so the check must open the prompt screen.
            setLatestVersion("""{"targetVersion":"9.9.9","message":"修复问题"}""")
            AppUpdateServiceUtils.checkUpdate(host, 0, true, "setting")
            val prompt = Host.follow(host)
            assertEquals(UpdatePromptActivity::class.java, prompt.javaClass)
            // The prompt puts a "v " prefix in front of the version and shows the server's
            // message.
            assertTrue(Host.visibleText(prompt).containsAll(listOf("v 9.9.9", "修复问题")))

            // "1.0" is not ahead, so nothing may start and only the up-to-date toast should
            // appear.
            setLatestVersion("""{"targetVersion":"1.0"}""")
            // Clears earlier toasts so the assertion below only sees what this second check shows.
            ShadowToast.reset()
            AppUpdateServiceUtils.checkUpdate(host, 0, true, "setting")
            Host.settle(1500)
            assertNull(shadowOf(Host.app).nextStartedActivity)
            assertTrue(ShadowToast.showedCustomToast("已是最新版本", R.id.tvContent))
        } finally {
            // Runs whether the test passes or fails, putting back a version answer so later tests
            // do not inherit 9.9.9 or 1.0.
            setLatestVersion("""{"targetVersion":"1.0.0","isForce":0,"appearType":1,"message":"新版本 1.0.0"}""")
        }
    }
}

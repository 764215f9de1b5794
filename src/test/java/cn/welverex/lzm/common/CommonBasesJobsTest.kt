/*
 * Drives the common bases against a backend the test starts on the loopback port: the image
 * browser's page indicator, the avatar loader noticing a changed picture, OSS upload and download,
 * list pages with load-more and status views, and the pay dialog's failure results. Each test
 * starts the backend and records protocol agreement first, then opens the app through its launcher
 * intent or a Robolectric activity. Asynchronous work is awaited by polling with waitFor, and
 * results are checked afterwards. The helpers send raw HTTP, log in and build solid-colour PNGs to
 * upload or display.
 */
package cn.welverex.lzm.common

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayDialog
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.payWithDialog
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.TestListActivity
import cn.welverex.lzm.common.ui.fragment.BaseLoadMoreListFragment
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.sbp.Host
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.lang.reflect.Type

/** Jobs of the common package's bases: image browser, avatar with its ETag check, list pages; the OSS upload failure and pay rules. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommonBasesJobsTest {

    /**
     * Paths are appended straight after the trailing slash, so callers pass them without a leading
     * one.
     */
    private val base = "http://127.0.0.1:${Host.BACKEND_PORT}/"

    @Before
    fun start() {
        Host.startBackend()
        // Stored in setup, so it is already set before screen() launches anything.
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
    }

    /**
     * Launches the app's own launcher intent through Host. The cast throws if that screen is not a
     * FragmentActivity, which the fragment and dialog tests need.
     */
    private fun screen(): FragmentActivity =
        Host.launch(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!) as FragmentActivity

    /**
     * Always sends the body. If the server answers with an error status, reading inputStream
     * throws an IOException, so a rejected request fails the test right here.
     */
    private fun send(method: String, path: String, body: ByteArray): String {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.doOutput = true
        connection.outputStream.use { it.write(body) }
        return connection.inputStream.reader().readText()
    }

    /**
     * Takes the hex token from the login JSON with a regex that expects a space after the colon;
     * if the answer is shaped differently, `!!` throws before any token is saved.
     */
    private fun logIn() = ITokenProviderHelper.saveToken(
        Regex("\"token\": \"([0-9a-f]+)\"").find(send("POST", "tenant/v1/users/login", """{"phone":"13800000000","password":"123456"}""".toByteArray()))!!.groupValues[1])

    /**
     * An 8×8 image of one colour, so any pixel, such as (4,4) read by the avatar test, tells which
     * picture is shown.
     */
    private fun png(color: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        return java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /**
     * Polls done() every 100 ms through Host.settle until it holds or the deadline passes. It
     * never fails by itself: on a timeout the caller's assertion reports the wrong value.
     */
    private fun waitFor(millis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) Host.settle(100)
    }

    @Test
    fun theImageBrowserPagesThroughTheImagesItIsGiven() {
        val activity = screen()
        val files = listOf(Color.RED, Color.GREEN, Color.BLUE).mapIndexed { i, color ->
            File(Host.app.cacheDir, "browse$i.png").apply { writeBytes(png(color)) }.path
        }
        // Start index 0, then the three file paths as varargs.
        ImageBrowseActivity.launch(activity, 0, *files.toTypedArray())
        val browser = Host.follow(activity)
        assertTrue(browser is ImageBrowseActivity)
        // Reads the current-page and total-page texts; the current page is shown 1-based.
        fun indicator() = listOf(R.id.currentPage, R.id.totalPage).map { browser.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("1", "3"), indicator())

        // Item index 2 is the third image, so the indicator must read "3" of "3".
        browser.findViewById<ViewPager>(R.id.vp).currentItem = 2
        Host.idle()
        assertEquals(listOf("3", "3"), indicator())
    }

    @Test
    fun theAvatarLoadsAndItsETagCheckLoadsTheChangedPicture() {
        val activity = screen()
        // nanoTime makes the object path new on every run, so no earlier run's cached avatar can
        // match it.
        val path = "lzm-oss/avatar/${System.nanoTime()}.png"
        send("PUT", path, png(Color.RED))
        val avatar = ImageView(activity).apply { layoutParams = FrameLayout.LayoutParams(40, 40) }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(avatar)
        // Copies to ARGB_8888 before getPixel, whatever config the loader decoded into. The result
        // is null until a BitmapDrawable is set.
        fun shown(): Int? = ((avatar.drawable as? BitmapDrawable)?.bitmap)?.copy(Bitmap.Config.ARGB_8888, false)?.getPixel(4, 4)

        avatar.loadHeadImg(base + path)
        waitFor { shown() == Color.RED }
        assertEquals(Color.RED, shown())

        // The content changes but the URL does not, so the second load must notice the change
        // instead of keeping the red picture it already shows.
        send("PUT", path, png(Color.BLUE))
        avatar.loadHeadImg(base + path)
        waitFor { shown() == Color.BLUE }
        assertEquals(Color.BLUE, shown())
    }

    @Test
    fun anUploadedFileLoadsBackFromItsUrlAndAMissingFileReportsAFailure() {
        screen()
        logIn()
        val bytes = png(Color.GREEN)
        val file = File(Host.app.cacheDir, "upload.png").apply { writeBytes(bytes) }
        // The callback fires repeatedly; only a failing or finishing call is recorded, and
        // progress calls are ignored. With autoKey = false, the given key becomes the object path
        // in the returned URL.
        fun upload(path: String, key: String): String {
            var result: String? = null
            OssUploader.upload(Host.app, listOf(FileInfo(path, key, autoKey = false))) { fail, finished, _, _, _, _, _, _, resUrls ->
                if (fail || finished) result = "fail=$fail finished=$finished urls=${resUrls.toList()}"
            }
            waitFor { result != null }
            return result!!
        }

        val uploaded = upload(file.path, "test/upload.png")
        // The URL's host starts with "lzm-oss." followed by a lowercase host on the backend port,
        // and its path is the key; the trailing .* allows a query string.
        assertTrue(uploaded, Regex("""fail=false finished=true urls=\[http://lzm-oss\.[a-z0-9.]+:${Host.BACKEND_PORT}/test/upload\.png.*]""").matches(uploaded))
        // The URL names the bucket as a host under the backend's, as the app builds it.
        val url = uploaded.substringAfter("urls=[").removeSuffix("]")
        // The download must equal the uploaded PNG byte for byte.
        assertTrue(bytes.contentEquals(URL(url).openStream().use { it.readBytes() }))

        // A file that does not exist ends with both fail and finished set and no URLs.
        assertEquals("fail=true finished=true urls=[]", upload(File(Host.app.cacheDir, "missing.png").path, "test/missing.png"))
    }

    @Test
    fun theListPageShowsTheFirstPageAndLoadMoreAppendsTheNext() {
        // Built directly with Robolectric rather than through the launcher, so the list screen
        // loads on its own.
        val list = Robolectric.buildActivity(TestListActivity::class.java).setup().get()
        waitFor { list.dataList.isNotEmpty() }
        // The first page holds items 1 to 10; after load-more the same list holds 1 to 15, with
        // the adapter's count following dataList.
        assertEquals((1..10).map { "第${it}条发现" }, list.dataList.map { it.content })
        assertEquals(10, list.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)

        list.onLoadMore(list.findViewById<SmartRefreshLayout>(R.id.slRoot))
        waitFor { list.dataList.size > 10 }
        assertEquals((1..15).map { "第${it}条发现" }, list.dataList.map { it.content })
        assertEquals(15, list.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)
    }

    /** A list page in the way the program's list pages use the base: a status layout with list, empty and error views. */
    class DiscoveryListFragment : BaseLoadMoreListFragment<TestListActivity.TestParkBean>() {
        /**
         * Sent with each request through getExtraParams; show() sets it before the fragment is
         * committed.
         */
        var keyword = ""
        override lateinit var listVm: ListVm
        override lateinit var dataList: ArrayList<TestListActivity.TestParkBean>
        override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
        lateinit var status: StatusLayout
        private lateinit var refresh: SmartRefreshLayout
        private lateinit var recycler: RecyclerView
        lateinit var error: TextView

        /**
         * The views are built in code, each with a generated id, because StatusLayout is told its
         * content, empty and error children by id.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = inflater.context
            recycler = RecyclerView(context)
            refresh = SmartRefreshLayout(context).apply { id = View.generateViewId(); addView(recycler) }
            val empty = TextView(context).apply { id = View.generateViewId(); text = "暂无数据" }
            error = TextView(context).apply { id = View.generateViewId() }
            status = StatusLayout(context).apply {
                addView(refresh); addView(empty); addView(error)
                setContentViewResId(refresh.id).setEmptyViewResId(empty.id).setErrorViewResId(error.id)
            }
            return status
        }

        override fun getOwner(): LifecycleOwner = viewLifecycleOwner
        override fun getRecyclerView() = recycler
        override fun getRefreshLayout() = refresh
        /**
         * A new LinearLayoutManager on every call, bound to the fragment's current context.
         */
        override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)
        override fun getUrl() = "business/v2/info/discoveries"
        /**
         * The TypeToken subclass keeps the generic ListResponse element type, so Gson can parse
         * the items into TestParkBean.
         */
        override fun getDataType(): Type = object : TypeToken<ListResponse<TestListActivity.TestParkBean>>() {}.type
        override fun getExtraParams() = mapOf("keyword" to keyword)

        /**
         * listAdapter and listVm are lateinit, so both are assigned before loadData(true) starts
         * the first load.
         */
        override fun initLayout() {
            listAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
                // The count is read from dataList on every call, so items the base appends show up
                // once the adapter is notified.
                override fun getItemCount() = dataList.size
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as TextView).text = dataList[position].title
                }
            }
            listVm = ViewModelProvider(this).get(ListVm::class.java)
            loadData(true)
        }

        /**
         * Loading leaves the status unchanged, so state stays 0 until a success or failure sets
         * it; show() waits on exactly that.
         */
        override fun loading() {}
        /**
         * A successful load with no items shows the empty view rather than an empty list.
         */
        override fun loadSuccess() = status.setState(if (dataList.isEmpty()) StatusLayout.STATE_EMPTY else StatusLayout.STATE_CONTENT)
        override fun loadFailed(msg: String?) {
            error.text = msg
            status.setState(StatusLayout.STATE_ERROR)
        }
    }

    @Test
    fun aListWithNoDataShowsItsEmptyStateAndAFailureItsErrorState() {
        val activity = screen()
        // commitNow creates the view at once, so status exists when waitFor first reads it. The
        // fragment is returned once state leaves 0, or after 5 s.
        fun show(keyword: String, pageSize: Int): DiscoveryListFragment {
            val fragment = DiscoveryListFragment().apply { this.keyword = keyword; this.pageSize = pageSize }
            activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
            waitFor(5000) { fragment.status.state != 0 }
            return fragment
        }

        // A keyword that matches items gives content, one that matches nothing gives the empty
        // view with its text, and pageSize 0 gives the error view with the server's message.
        assertEquals(StatusLayout.STATE_CONTENT, show("发现1", 10).status.state)
        assertEquals(StatusLayout.STATE_EMPTY, show("没有这一条", 10).status.state)
        assertTrue(Host.visibleText(activity).contains("暂无数据"))

        val failed = show("", 0)
        assertEquals(StatusLayout.STATE_ERROR, failed.status.state)
        assertEquals("分页参数无效", failed.error.text.toString())
    }

    @Test
    fun closingThePayDialogOrAFailedOrderEndsThePaymentWithItsCode() {
        val activity = screen()
        // Each result is recorded as (success, msg, code), in the order the callbacks arrive.
        val results = mutableListOf<Triple<Boolean, String?, Int>>()
        val result = object : PayResult {
            override fun invoke(success: Boolean, parameters: PayParameters?, msg: String?, code: Int) {
                results.add(Triple(success, msg, code))
            }
        }
        // The order callback does nothing, because the dialog is closed before any method is
        // chosen.
        val closed = payWithDialog<PayParameters>(activity, PayDialog.MEETING_ROOM, { _, _ -> }, result)
        Host.idle()
        closed.findViewById<View>(R.id.ivClose)!!.performClick()
        Host.idle()
        // Closing reports exactly one failure with an empty message and code -1, and dismisses the
        // dialog.
        assertEquals(listOf(Triple(false, "", -1)), results)
        assertTrue(!closed.isShowing)

        results.clear()
        var asked = -1
        // Records the id the dialog asks an order for, and answers with an error resource carrying
        // code 4009.
        val dialog = payWithDialog<PayParameters>(activity, PayDialog.EC, { id, observer ->
            asked = id
            observer.onChanged(Resource.error("订单已关闭", null, 4009))
        }, result)
        // Picks the Alipay row by its name, not by position, then gives the click 500 ms to run
        // the order callback.
        fun payByAlipay(dialog: PayDialog) {
            Host.idle()
            val list = dialog.findViewById<ListView>(R.id.lvPaymentMethods)!!
            val row = (0 until list.adapter.count).first { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tv_name).text == "支付宝支付" }
            list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
            Host.settle(500)
        }
        payByAlipay(dialog)
        // The dialog passes 20 as the order id, and the error's message and code reach PayResult
        // unchanged.
        assertEquals(20, asked)
        assertEquals(listOf(Triple(false, "订单已关闭", 4009)), results)

        // An order answered without its pay parameters ends the payment with a tip.
        results.clear()
        // The typed as Map here makes the success answer carry no PayParameters, which ends the
        // payment with code 0.
        payByAlipay(payWithDialog<Map<String, Any>>(activity, PayDialog.EC, { _, observer ->
            observer.onChanged(Resource.success(mapOf<String, Any>("orderId" to 20), ""))
        }, result))
        assertEquals(listOf(Triple(false, "获取支付信息出错", 0)), results)
    }

    @Test
    fun aFailedRefreshKeepsTheListAndThePageThatLoadMoreAsksForNext() {
        val activity = screen()
        // A page size of 5 is small enough for the footer to keep loading pages while it is on
        // screen.
        val fragment = DiscoveryListFragment().apply { pageSize = 5 }
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        waitFor { fragment.status.state == StatusLayout.STATE_CONTENT }
        // The list's footer goes on loading pages as it shows; what it has loaded is kept.
        Host.settle(2000)
        val shown = fragment.dataList.map { it.content }
        // The page that load-more would ask for next; after the early loads it is past the first
        // page.
        val next = fragment.pageNum
        assertTrue(next > 1)

        // pageSize 0 makes the next request fail, so a refresh ends in the error state.
        fragment.pageSize = 0
        fragment.onRefresh(fragment.getRefreshLayout())
        waitFor(5000) { fragment.status.state == StatusLayout.STATE_ERROR }
        // A failed refresh leaves both the loaded items and the next page number exactly as they
        // were.
        assertEquals(shown, fragment.dataList.map { it.content })
        assertEquals(next, fragment.pageNum)
    }
}

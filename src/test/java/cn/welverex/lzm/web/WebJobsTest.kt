/*
 * Checks that the web page activity loads the URL it is handed, both when it is reached by route
 * with a WebParam and when a scanned QR code holds a web address. Each test starts the backend
 * first, drives an activity, uses Host.follow to reach the activity that activity started, and
 * reads the WebView's last loaded URL through its Robolectric shadow.
 */
package cn.welverex.lzm.web

import android.content.Intent
import android.webkit.WebView
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.route.WebPath
import cn.welverex.lzm.common.ui.ScanInvalidActivity
import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.CodeCreator
import cn.welverex.lzm.connector.qrCode.ScanCodeActivity
import cn.welverex.lzm.web.ui.WebViewActivity
import cn.welverex.sbp.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The web page: it opens the URL it is handed, from the route and from a scanned code. */
@RunWith(RobolectricTestRunner::class)
class WebJobsTest {

    /**
     * Points at the backend that start() brings up on Host.BACKEND_PORT.
     */
    private val page = "http://127.0.0.1:${Host.BACKEND_PORT}/h5/notice.html"

    @Before
    fun start() {
        Host.startBackend()
    }

    /**
     * Robolectric's WebView shadow records the URL passed to loadUrl, so this reads what the page
     * asked to load without rendering anything.
     */
    private fun loadedUrl(web: WebViewActivity) = shadowOf(web.findViewById<WebView>(R.id.pwvWeb)!!).lastLoadedUrl

    @Test
    fun theWebPageOpensItsUrlUnderItsTitle() {
        val from = Robolectric.buildActivity(ScanInvalidActivity::class.java, Intent().putExtra("msg", "x")).setup().get()
        // Drops activities queued while the starting screen was set up, so the next started
        // activity seen afterwards is the one the navigation below starts.
        shadowOf(Host.app).clearNextStartedActivities()

        // The page reads the WebParam from the "web_param" extra, and the test then looks for its
        // title among the visible text.
        ARouterUtil.navigation(from, WebPath.WEB_PAGE) { withSerializable("web_param", WebParam(page, title = "服务协议")) }
        val web = Host.follow(from) as WebViewActivity

        assertEquals(page, loadedUrl(web))
        assertTrue(Host.visibleText(web).contains("服务协议"))
    }

    /** Holds a QR image of [text] to the scanner, whose camera stand-in reads it. */
    private fun scan(text: String): ScanCodeActivity {
        // The permission is granted before setup, so the scanner already holds it when it starts.
        shadowOf(Host.app).grantPermissions(android.Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(ScanCodeActivity::class.java).setup().get()
        // The sbp app asks the scanner for the raw text (its patrol points' codes); the routing
        // below is the connector's own, for a host that does not, as the scaffold's default config.
        ScanCodeActivity::class.java.getDeclaredField("startUpConfig\$delegate").apply { isAccessible = true }
            .set(scanner, lazyOf(ARouterUtil.navigation("/scaffold/StartUpConfigDefaultImpl") as StartUpConfig))
        shadowOf(Host.app).clearNextStartedActivities()
        // Decodes a generated 400 by 400 QR bitmap of the text directly through the view's
        // decoder, which then drives the scanner's routing.
        scanner.findViewById<QRCodeView>(R.id.zbarview)!!.decodeQRCode(CodeCreator.createQRCode(text, 400, 400, null))
        // Allows a second for the decode and the navigation it starts, before the caller follows
        // the scanner.
        Host.settle(1000)
        return scanner
    }

    @Test
    fun aScannedWebAddressOpensInTheWebPage() {
        // An https address on the backend's port; only the URL handed to the WebView is compared,
        // not whether it loads.
        val code = "https://127.0.0.1:${Host.BACKEND_PORT}/h5/visit.html"
        val web = Host.follow(scan(code)) as WebViewActivity

        assertEquals(code, loadedUrl(web))
    }
}

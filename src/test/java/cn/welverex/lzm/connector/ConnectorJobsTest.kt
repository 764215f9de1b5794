/*
 * Exercises the connector package against the backend the test starts: scanned QR codes routed by
 * kind, the router's fallback for unknown jump codes, weather, form templates and their submit
 * validation, the local form field rules, the lab's jump and server-address screens, and point
 * toasts. Backend data is prepared with raw requests to its paths, and Resource LiveData is
 * awaited by polling. Started activities are read from the Robolectric application shadow, which
 * is cleared before each action whose next screen is checked.
 */
package cn.welverex.lzm.connector

import android.app.Activity
import android.content.Intent
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.ScanInvalidActivity
import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.CodeCreator
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import cn.welverex.lzm.common.data.dao.CommonDb
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.connector.common.lab.ServerAddressActivity
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.connector.common.lab.LabActivity
import cn.welverex.lzm.connector.form.FormSubmitEntity
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.form.checkImg
import cn.welverex.lzm.connector.form.checkNumber
import cn.welverex.lzm.connector.form.checkRequired
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.form.FormVm
import cn.welverex.lzm.connector.qrCode.ScanCodeActivity
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.connector.weather.WeatherVm
import cn.welverex.lzm.scaffold.ui.UpdateRemindActivity
import cn.welverex.sbp.Host
import androidx.lifecycle.LiveData
import cn.bingoogolapple.qrcode.core.QRCodeView
import org.robolectric.annotation.GraphicsMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Jobs of the connector package, with the backend stand-in: scan, jump codes, weather, forms, points. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConnectorJobsTest {

    private val base = "http://127.0.0.1:${Host.BACKEND_PORT}/"

    @Before
    fun start() {
        Host.startBackend()
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
    }

    private fun send(method: String, path: String, body: String): String {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.reader().readText()
    }

    private fun logIn() = ITokenProviderHelper.saveToken(
        Regex("\"token\": \"([0-9a-f]+)\"").find(send("POST", "tenant/v1/users/login", """{"phone":"13800000000","password":"123456"}"""))!!.groupValues[1])

    /**
     * Observes forever and polls every 100 ms until a value arrives that is not Loading, or 5 s
     * pass. It returns the last value seen, and `!!` throws if nothing was emitted at all.
     */
    private fun <T> LiveData<Resource<T>>.await(): Resource<T> {
        var last: Resource<T>? = null
        observeForever { last = it }
        val end = System.currentTimeMillis() + 5000
        while ((last == null || last!!.state == ResourceState.Loading) && System.currentTimeMillis() < end) Host.settle(100)
        return last!!
    }

    /** Holds a QR image of [text] to the scanner, whose camera stand-in reads it. */
    private fun scan(text: String): ScanCodeActivity {
        // The camera permission is granted before setup, so the scanner starts with its camera
        // allowed.
        shadowOf(Host.app).grantPermissions(android.Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(ScanCodeActivity::class.java).setup().get()
        // The sbp app asks the scanner for the raw text (its patrol points' codes); the routing
        // below is the connector's own, for a host that does not, as the scaffold's default config.
        ScanCodeActivity::class.java.getDeclaredField("startUpConfig\$delegate").apply { isAccessible = true }
            .set(scanner, lazyOf(ARouterUtil.navigation("/scaffold/StartUpConfigDefaultImpl") as StartUpConfig))
        // Cleared after setup, so nextScreen() sees only what the decoded code opens.
        shadowOf(Host.app).clearNextStartedActivities()
        // The 400×400 QR bitmap goes to the scanner's decoder directly; the settle that follows
        // lets the routing finish.
        scanner.findViewById<QRCodeView>(R.id.zbarview)!!.decodeQRCode(CodeCreator.createQRCode(text, 400, 400, null))
        Host.settle(1000)
        return scanner
    }

    /**
     * Null when nothing was started since the last clear.
     */
    private fun nextScreen(): String? = shadowOf(Host.app).nextStartedActivity?.component?.className

    @Test
    fun scannedCodesGoWhereTheirKindSays() {
        // Registers a router entry for key k1, which the first scan then resolves.
        send("POST", "_stub/routers", """{"md5Key":"k1","project":"sbp","bizType":"jumpDirect","jumpType":"-12345"}""")

        scan("lzmqrc://x?params=k1")
        assertEquals(UpdateRemindActivity::class.java.name, nextScreen())

        // A key the router does not know keeps the scanner open, showing an expired-code text.
        val unknownKey = scan("lzmqrc://x?params=nokey")
        assertTrue(Host.visibleText(unknownKey).contains("二维码已失效"))

        scan("plain text")
        val invalid = shadowOf(Host.app).nextStartedActivity
        // Text without the QR scheme opens ScanInvalidActivity, with the raw text as its "msg"
        // extra.
        assertEquals(ScanInvalidActivity::class.java.name, invalid.component!!.className)
        assertEquals("plain text", invalid.getStringExtra("msg"))
    }

    @Test
    fun anUnknownJumpCodeTakesTheRoutersFallback() {
        val activity = Robolectric.buildActivity(ScanInvalidActivity::class.java, Intent().putExtra("msg", "x")).setup().get()
        shadowOf(Host.app).clearNextStartedActivities()

        // -999 has no route, so the jump ends on UpdateRemindActivity, the same screen the k1
        // entry leads to.
        RouterJumpUtil.onJump(activity, -999, JumpEntity())
        Host.settle(500)

        assertEquals(UpdateRemindActivity::class.java.name, nextScreen())
    }

    @Test
    fun theWeatherComesFromTheServer() {
        // Sets the weather the server will return, so both fields can be compared exactly.
        send("PUT", "_stub/weather", """{"temperature":"31","weatherName":"多云"}""")

        val weather = WeatherVm().loadWeather().await()

        assertEquals("31", weather.data!!.temperature)
        assertEquals("多云", weather.data!!.weatherName)
    }

    @Test
    fun aFormRecordNeedsItsRequiredFields() {
        // Logs in first, so FormVm's requests go out with a saved token.
        logIn()
        val vm = FormVm()
        val template = vm.loadFormTemplate(1).await().data!!
        assertEquals(listOf("标题", "数量"), template.fields!!.map { it.fieldName })

        // A record with only count filled is rejected, and the message names the missing title
        // field.
        val missing = vm.loadFormSubmit(FormSubmitEntity(template.templateId, 1, """[{"fieldId":"count","value":"2"}]""")).await()
        assertEquals(ResourceState.Failure, missing.state)
        assertEquals("标题不能为空", missing.message)

        // Title alone is accepted, so count is not a required field.
        val filled = vm.loadFormSubmit(FormSubmitEntity(template.templateId, 1, """[{"fieldId":"title","value":"漏水"}]""")).await()
        assertEquals(ResourceState.Success, filled.state)
    }

    @Test
    fun formFieldRules() {
        // Builds a field with the given code, hidden flag and config JSON; all other constructor
        // values are fixed.
        fun field(code: Int, hidden: Int = 0, config: String? = null) = FormTemplateEntity(code, 1, "f", "", "f", config, hidden, 1, 0)
        // required: the exempt codes and hidden fields are never required
        assertTrue(field(102).checkRequired())
        // Code 101 is exempt and a hidden field is never required, while a visible 102 is.
        assertFalse(field(101).checkRequired())
        assertFalse(field(102, hidden = 1).checkRequired())

        // number: clamped into its range; type 1 is written back as a whole number
        val number = field(107, config = """{"maxValue":10,"minValue":3,"numberType":1}""")
        number.value = "1"
        number.checkNumber()
        // With min 3, max 10 and numberType 1: 1 is raised to 3, 10.5 is cut to the whole number
        // 10, and 5 stays as it is.
        assertEquals("3", number.value)
        number.value = "10.5"
        number.checkNumber()
        assertEquals("10", number.value)
        number.value = "5"
        number.checkNumber()
        assertEquals("5", number.value)

        // image: a required picture field without pictures is an error
        val image = field(111)
        // checkImg returns true for the error case, a required picture field with no pictures, and
        // false once one is added.
        assertTrue(image.checkImg())
        image.imgList!!.add(FeedBackImg(imgPath = "a.jpg"))
        assertFalse(image.checkImg())
    }

    @Test
    fun theLabsJumpTestOpensTheScreenOfACode() {
        val lab = Robolectric.buildActivity(LabActivity::class.java).setup().get()
        shadowOf(Host.app).clearNextStartedActivities()
        Host.idle()
        lab.findViewById<View>(R.id.rlLabNavigation).performClick()
        // The lab navigation row starts a screen whose class is known only from the started
        // intent, so that class is built by name.
        val jumpTest = Robolectric.buildActivity(Class.forName(nextScreen()!!).asSubclass(Activity::class.java)).setup().get()

        // Jumping to MY_HOME opens MainActivity with goMine set to true.
        jumpTest.findViewById<EditText>(R.id.etJumpType).setText("${RouterJumpUtil.MY_HOME}")
        jumpTest.findViewById<View>(R.id.btnLabJump).performClick()
        Host.settle(500)

        val main = shadowOf(Host.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("goMine", false))
    }

    @Test
    fun theLabAddsAServerAddressAndSwitchesTheAppToIt() {
        // Emptied first, so the list holds a known number of rows after the dialog adds one.
        CommonDb.get().getServerAddressDao().deleteAll()
        val lab = Robolectric.buildActivity(ServerAddressActivity::class.java).setup().get()
        lab.findViewById<View>(R.id.fabLabAddAddress)!!.performClick()
        Host.idle()
        // The add dialog must contain exactly one EditText; single() throws otherwise.
        Host.topDialog()!!.window!!.decorView.editTexts().single().setText("http://localhost:${Host.BACKEND_PORT}")
        Host.clickText(lab.getString(R.string.confirm))
        Host.idle()

        val list = lab.findViewById<ListView>(R.id.lvLabAddressList)!!
        assertEquals(2, list.adapter.count)
        // A long press on row 1, then a confirm, switches the app to that address.
        list.onItemLongClickListener.onItemLongClick(list, list.adapter.getView(1, null, list), 1, 1)
        Host.idle()
        Host.clickText("确定")
        Host.settle(500)

        // The base URL becomes the added address, and the app starts MainActivity again.
        assertEquals("http://localhost:${Host.BACKEND_PORT}", UrlManager.getBaseUrl())
        assertEquals(MainActivity::class.java.name, nextScreen())
    }

    /**
     * Walks the view tree depth-first and collects every EditText, in child order.
     */
    private fun View.editTexts(): List<EditText> =
        if (this is EditText) listOf(this) else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).editTexts() } else emptyList()

    @Test
    fun pointsEarnedShowTheirToastOnce() {
        logIn()
        // The first award shows its points toast, and the same award asked again shows none.
        EventPointModelUtil.loadIntegralAdd(2)
        Host.settle(1500)
        assertEquals("积分+10", ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        EventPointModelUtil.loadIntegralAdd(2)
        Host.settle(1500)
        assertEquals(0, ShadowToast.shownToastCount())
    }
}

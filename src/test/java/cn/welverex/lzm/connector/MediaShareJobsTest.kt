/*
 * Drives four user jobs end to end under Robolectric against a local backend that Host starts
 * before each test: picking a photo on the comment screen and submitting it, sharing from the lab
 * screen, clicking a push notification, and opening a forced notice. Each test acts as the user by
 * clicking views and text. It also does the photo picker library's work itself, calling the
 * compress engine and the result listener the app registered in SelectorProviders. Checks on the
 * backend go over plain HttpURLConnection to paths under base, and the _stub paths report what the
 * app stored there. The pick must finish before submit so that there is a photo to upload, and
 * logIn must run before the step that calls the backend.
 */
package cn.welverex.lzm.connector

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.common.dialog.ShareResultListener
import cn.welverex.lzm.connector.common.lab.ShareTestActivity
import cn.welverex.lzm.connector.getui.ForceNotifyActivity
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.connector.push.receiver.NotificationBroadcastReceiver
import cn.welverex.lzm.connector.webview.WebJavaBridge
import cn.welverex.lzm.scaffold.ui.UpdateRemindActivity
import cn.welverex.sbp.Host
import cn.welverex.sbp.ui.home.order.SbpCommentAty
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random

/** Jobs of pictures, sharing and push: pick, compress and upload a photo; share; open a push. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaShareJobsTest {

    /**
     * Every backend URL in this class is built from this root by appending a path with no leading
     * slash, so the trailing slash here is needed.
     */
    private val base = "http://127.0.0.1:${Host.BACKEND_PORT}/"

    @Before
    fun start() {
        Host.startBackend()
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
    }

    /**
     * Posts the login JSON straight to the backend and saves the token that the app's later calls
     * send. The regex expects a space after the colon and hex digits only. A reply in any other
     * shape makes find return null, and the !! then throws and fails the test.
     */
    private fun logIn() {
        val connection = URL(base + "tenant/v1/users/login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"phone":"13800000000","password":"123456"}""".toByteArray()) }
        val answer = connection.inputStream.reader().readText()
        ITokenProviderHelper.saveToken(Regex("\"token\": \"([0-9a-f]+)\"").find(answer)!!.groupValues[1])
    }

    /**
     * Polls done until it is true or millis have passed, calling Host.settle(200) between checks.
     * On timeout it returns without failing, so the assertion that follows decides the outcome.
     */
    private fun waitFor(millis: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) Host.settle(200)
    }

    /** A photo as a camera leaves it: a large JPEG of noise, which the compressor shrinks. */
    private fun cameraPicture(): File {
        val size = 1600
        // Each pixel is a random int with the alpha byte forced to full, so the picture is opaque
        // noise. JPEG at quality 100 stores such noise poorly, and 1600 x 1600 gives 2 560 000
        // pixels, so the file is large enough for the compressor to shrink.
        val pixels = IntArray(size * size) { Random.nextInt() or 0xFF000000.toInt() }
        val bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        return File(Host.app.cacheDir, "IMG_0001.jpg").apply {
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        }
    }

    @Test
    fun aPickedPhotoShowsInThePhotoViewAndIsUploadedOnSubmit() {
        // Granting storage and camera access up front lets the photo entry open the picker without
        // stopping at a permission request.
        shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val screen = Host.launch(Intent(Host.app, SbpCommentAty::class.java).putExtra("ticket_sn_key", "T1"))
        val photos = screen.findViewById<MultiPhotoView>(R.id.viewPhoto)
        // With no photo chosen, the list holds only the add item, so child 0 is that item and
        // clicking it opens the album or camera choice.
        photos.getChildAt(0).performClick()
        Host.idle()
        Host.pastPickerGuard()
        Host.clickText("从相册选择")
        Host.idle()
        // Robolectric only records the picker activity as started and does not run it, so the test
        // does the picker's work below.
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)

        // The picker's part: it compresses the chosen picture with the engine the app gave it,
        // then hands the result to the app's listener.
        val picture = cameraPicture()
        // The selector config is the one the app filled in when it opened the picker, so this read
        // must come after the start checked above.
        val config = SelectorProviders.getInstance().selectorConfig
        var compressed: String? = null
        config.compressFileEngine.onStartCompress(screen, arrayListOf(Uri.fromFile(picture)),
            OnKeyValueResultCallbackListener { _, path -> compressed = path })
        waitFor { compressed != null }
        // The range 1 until length excludes both an empty file and one the same size as the
        // original, so the compressed file must be non-empty and strictly smaller.
        assertTrue(File(compressed!!).length() in 1 until picture.length())
        // The result carries both paths. The screen shows the original path, which is checked
        // next, while the upload must send the compressed bytes, which is checked at the end.
        config.onResultCallListener.onResult(arrayListOf(LocalMedia().apply {
            setId(1); setPath(picture.path); setRealPath(picture.path); setCompressPath(compressed)
            setCompressed(true); setMimeType("image/jpeg")
        }))
        Host.settle(1000)

        assertEquals(listOf(picture.path), photos.photoList.map { it.imgPath })
        // One chosen photo plus the add item makes two adapter items.
        assertEquals(2, photos.adapter!!.itemCount)
        assertNotNull(photos.getChildAt(0).findViewById<ImageView>(R.id.ivPhoto).drawable)

        // Submit talks to the backend, so a token is saved before the click.
        logIn()
        screen.findViewById<EditText>(R.id.etInput).setText("已修好")
        screen.findViewById<View>(R.id.tvConfirm).performClick()
        var stored = emptyList<String>()
        // Reads the object listing under the business/sbp/ prefix until the upload appears; the
        // data array holds one entry per stored key.
        waitFor {
            val list = JSONObject(URL(base + "_stub/oss?prefix=business/sbp/").readText()).getJSONArray("data")
            stored = (0 until list.length()).map { list.getJSONObject(it).getString("key") }
            stored.isNotEmpty()
        }
        assertEquals(1, stored.size)
        // Reading the object back through the lzm-oss/ path and comparing bytes shows that the
        // compressed file was uploaded, not the original.
        assertArrayEquals(File(compressed!!).readBytes(), URL(base + "lzm-oss/" + stored[0]).readBytes())
    }

    @Test
    fun theShareDialogCopiesTheLinkAndReportsAWeChatShare() {
        // The lab screen opens a share dialog built from the typed title and URL, with the H5
        // radio checked before the button is clicked.
        val lab = Host.launch(Intent(Host.app, ShareTestActivity::class.java))
        lab.findViewById<EditText>(R.id.etTitle).setText("停车缴费")
        lab.findViewById<EditText>(R.id.etShareURL).setText("https://example.org/pay")
        lab.findViewById<RadioButton>(R.id.rbH5).isChecked = true
        lab.findViewById<View>(R.id.btnLabShare).performClick()
        Host.idle()
        Host.clickText("复制链接")
        Host.idle()
        val clipboard = Host.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copying puts the URL in the clip's first item. The toast is a custom view, so its text
        // is read from tvContent.
        assertEquals("https://example.org/pay", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("链接已复制", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvContent).text.toString())

        var shared = 0
        // A second dialog, built directly, checks that choosing the WeChat entry calls success
        // exactly once and then dismisses the dialog.
        ShareDialog.Builder(lab).setTitle("停车缴费").setUrl("https://example.org/pay").setShareType(6)
            .setShareListener(object : ShareResultListener {
                override fun success() {
                    shared++
                }
            }).show()
        Host.idle()
        Host.clickText("微信")
        Host.idle()
        assertEquals(1, shared)
        assertTrue(Host.topDialog() == null)

        // A page's WeChat share through the JS bridge needs the WeChat app.
        WebJavaBridge.handleAction(lab, """{"action":"wxShare","params":{"shareUrl":"https://example.org/pay","title":"停车缴费"}}""")
        // Robolectric's package manager has no WeChat installed, so the bridge answers with the
        // app's not-installed string.
        assertEquals(lab.getString(R.string.we_chat_not_install), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aClickedNotificationOpensTheScreenItsJumpNamesAndIsRead() {
        // Per the assertion below, this kinds and jumpType pair leads the receiver to the update
        // reminder screen.
        val message = PushMessage().apply {
            id = "n1"; kinds = 4; jumpType = 2002; title = "新版本"; currentTime = System.currentTimeMillis()
        }
        // Earlier starts are cleared so that the list gathered below holds only what this click
        // started.
        shadowOf(Host.app).clearNextStartedActivities()
        Host.app.sendBroadcast(Intent(Host.app, NotificationBroadcastReceiver::class.java)
            .setAction("notification_clicked").putExtra("PushMessage", message).putExtra(NotificationBroadcastReceiver.TYPE, 0))
        Host.settle(1000)

        // Each nextStartedActivity call removes one recorded start and returns null when none are
        // left. The sequence therefore drains every start in order, since the receiver may start
        // more than one activity.
        val opened = generateSequence { shadowOf(Host.app).nextStartedActivity?.component?.className }.toList()
        assertTrue(opened.contains(UpdateRemindActivity::class.java.name))
        // The click also marks the stored message read; it is looked up by its id and currentTime.
        assertTrue(PushServiceHelper.findPushMessage("n1", message.currentTime)!!.isRead)
    }

    @Test
    fun aForcedNoticeShowsTheStoredMessageAndReadsIt() {
        val message = PushMessage().apply {
            id = "f1"; kinds = 4; title = "停水通知"; content = "明日 9:00-12:00 停水"; currentTime = System.currentTimeMillis()
        }
        // Storing one unread message sets the count to 1 and raises the new-message flag, which is
        // the state the notice must clear.
        PushServiceHelper.putMsg(message)
        assertEquals(1, PushServiceHelper.allUnreadCount)
        assertTrue(PushServiceHelper.hasNewMsg)

        // The call only records an activity start; Host.launch then runs the recorded intent.
        ForceNotifyActivity.getInstance(Host.app, message)
        val notice = Host.launch(shadowOf(Host.app).nextStartedActivity)

        val text = Host.visibleText(notice)
        assertTrue(text.containsAll(listOf("停水通知", "明日 9:00-12:00 停水")))
        // Showing the notice marks the message read, which brings the count to 0 and clears the
        // flag.
        assertEquals(0, PushServiceHelper.allUnreadCount)
        assertFalse(PushServiceHelper.hasNewMsg)
    }
}

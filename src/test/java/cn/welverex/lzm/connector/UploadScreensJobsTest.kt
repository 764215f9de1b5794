/*
 * Drives the sign-in-by-photo screen end to end. The test makes a user session, opens the screen,
 * confirms its dialog and then does the picker library's work by calling the compress engine and
 * result listener the app registered. The screen uploads the compressed file and finishes with
 * RESULT_OK, and an extra on the result carries the object's URL. The test checks the URL's host
 * and key, then reads the object back from the local backend to compare it byte for byte with the
 * compressed file. logIn must run before the launch, because the upload needs both the saved token
 * and Config.projectDomain.
 */
package cn.welverex.lzm.connector

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.sbp.Host
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.ui.home.patrol.detail.SignByPhotoAty
import cn.welverex.sbp.ui.home.patrol.detail.SignByPhotoDialog
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random

/** Jobs of the upload-pictures screens: a photo taken there is uploaded and its URL handed back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadScreensJobsTest {

    private val base = "http://127.0.0.1:${Host.BACKEND_PORT}/"

    @Before
    fun start() {
        Host.startBackend()
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
    }

    /**
     * Posts the credentials straight to the login endpoint and saves the hex token parsed from the
     * reply. A reply in any other shape makes find return null, and the !! throws.
     */
    private fun logIn() {
        val connection = URL(base + "tenant/v1/users/login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"phone":"13800000000","password":"123456"}""".toByteArray()) }
        val answer = connection.inputStream.reader().readText()
        ITokenProviderHelper.saveToken(Regex("\"token\": \"([0-9a-f]+)\"").find(answer)!!.groupValues[1])
        // What the app's login leaves besides the token: the project's domain its services call.
        Config.projectDomain = base
    }

    /**
     * Returns when done is true or after millis without failing; the caller's assertion decides
     * the outcome.
     */
    private fun waitFor(millis: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) Host.settle(200)
    }

    /** A photo as a camera leaves it: a large JPEG of noise, which the compressor shrinks. */
    private fun cameraPicture(): File {
        val size = 1600
        val pixels = IntArray(size * size) { Random.nextInt() or 0xFF000000.toInt() }
        val bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        // A name distinct from the other test class's file, in the same cache directory.
        return File(Host.app.cacheDir, "IMG_0002.jpg").apply {
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        }
    }

    /**
     * The picker's part once it is open: it compresses the taken picture with the engine the app
     * gave it, then hands the result to the app's listener. Returns the compressed file.
     */
    private fun pickerReturns(screen: Activity, picture: File): File {
        // The config is the one the app filled in when it started the picker, so this helper must
        // run after the dialog's confirm.
        val config = SelectorProviders.getInstance().selectorConfig
        var compressed: String? = null
        config.compressFileEngine.onStartCompress(screen, arrayListOf(Uri.fromFile(picture)),
            OnKeyValueResultCallbackListener { _, path -> compressed = path })
        // The engine answers through a callback. If the callback never comes, compressed stays
        // null and the !! below throws.
        waitFor { compressed != null }
        // The result gives the app both the original path and the compressed path, marked as
        // compressed JPEG.
        config.onResultCallListener.onResult(arrayListOf(LocalMedia().apply {
            setId(2); setPath(picture.path); setRealPath(picture.path); setCompressPath(compressed)
            setCompressed(true); setMimeType("image/jpeg")
        }))
        return File(compressed!!)
    }

    @Test
    fun aPhotoTakenOnTheSignInScreenIsUploadedAndItsUrlHandedBack() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        logIn()
        // Launched after logIn so the screen's upload can use the saved token and domain.
        val screen = Host.launch(Intent(Host.app, SignByPhotoAty::class.java)) as FragmentActivity
        Host.pastPickerGuard()
        // The screen shows its dialog as a fragment tagged with the dialog's simple class name;
        // confirming it opens the picker.
        val dialog = screen.supportFragmentManager.findFragmentByTag(SignByPhotoDialog::class.java.simpleName)!!
        dialog.requireView().findViewById<View>(cn.welverex.sbp.R.id.tvConfirm).performClick()
        Host.idle()

        val picture = cameraPicture()
        val compressed = pickerReturns(screen, picture)
        // The range 1 until length requires the compressed file to be non-empty and strictly
        // smaller than the original.
        assertTrue(compressed.length() in 1 until picture.length())
        // The screen finishes itself once the upload has returned a URL.
        waitFor { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val url = shadowOf(screen).resultIntent.getStringExtra(SignByPhotoAty.PHOTO_RESULT_KEY)!!
        // The URL names the bucket's host; the stand-in serves the same object under its path.
        val key = URL(url).path.removePrefix("/")
        // Passing url as the message shows it when the check fails. The host must begin with
        // lzm-oss. and the key must lie under business/sbp/.
        assertTrue(url, URL(url).host.startsWith("lzm-oss.") && key.startsWith("business/sbp/"))
        // Equal bytes show that the compressed file was uploaded, not the original.
        assertArrayEquals(compressed.readBytes(), URL(base + "lzm-oss/" + key).readBytes())
    }
}

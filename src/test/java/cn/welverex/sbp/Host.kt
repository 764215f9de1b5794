/*
 * Plays the device's part for Robolectric tests: `launch` starts an activity, and `follow` keeps
 * taking the intents the app has queued since, starting each one or handing it to the running
 * instance. `started` keeps those controllers by class name and is shared by both methods. `idle`
 * and `settle` drive the main looper; `settle` also waits until ARouter's executor is empty, so
 * screens that navigation starts reach the queue `follow` reads. The text, tap and screenshot
 * helpers walk the activity's decor view and the latest dialog that still shows. `startBackend`
 * must run before any test speaks to `BACKEND_PORT`.
 */
package cn.welverex.sbp

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.Socket
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import com.alibaba.android.arouter.core.LogisticsCenter
import com.luck.picture.lib.utils.DoubleUtils
import java.time.Duration

/**
 * What a device does around the app under Robolectric: starts each activity the app asks for,
 * runs the main looper, reads and draws what the screen shows, and keeps the backend stand-in
 * (stubs/server) running.
 */
object Host {

    /**
     * Shared by `startBackend`, `listening` and the tests' base URL, so the server and the clients
     * meet on one port.
     */
    const val BACKEND_PORT = 8901

    /** Seconds a token of the backend stand-in stays valid, so tests meet expired tokens. */
    const val TOKEN_TTL = 3

    val app: TestApp get() = ApplicationProvider.getApplicationContext()

    /**
     * Moves the clock past the picker's guard, as a device's clock would be: PictureSelector drops an
     * open within 600 ms of its last one by SystemClock, which starts over in each test while the
     * picker keeps the time of its last open.
     */
    fun pastPickerGuard() {
        // Reflection reads the private static field, which is why `getLong` is passed null as the
        // receiver.
        val last = DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.getLong(null)
        // Idles for the time the clock trails the stored value, plus 1000 ms. For example, with
        // last = 5000 and now = 200 it idles 5800 ms, so the clock lands at 6000. When the clock
        // is already ahead, `maxOf` gives 0 and the 1000 ms alone clears the 600 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(maxOf(0L, last - SystemClock.elapsedRealtime()) + 1000))
    }

    /** Runs the main looper until it has nothing left to do. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** ARouter runs its interceptors, and so every navigation, on this pool before it starts a screen. */
    private val routerPool: ThreadPoolExecutor by lazy {
        // The field is static and read once, on first use, because it is lazy.
        LogisticsCenter::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(null) as ThreadPoolExecutor
    }

    /**
     * Lets background work (network, coroutines) finish and its results reach the main looper, for
     * at least [millis] and until ARouter has no navigation in flight.
     */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        // Loops while time remains or ARouter still has work, so it can run past `millis` and has
        // no upper bound.
        while (System.currentTimeMillis() < end || routerPool.activeCount > 0 || routerPool.queue.isNotEmpty()) {
            idle()
            // Sleeps in real time so that background threads can run between passes of the looper.
            Thread.sleep(50)
        }
        // A last pass runs what was posted during the final sleep.
        idle()
    }

    /**
     * Keyed by class name, so a second instance of one class replaces the first. `launch` clears
     * it, so `follow` never reuses a controller from an earlier launch.
     */
    private val started = mutableMapOf<String, ActivityController<out Activity>>()

    /** Starts the activity of [intent], then every activity it asks for, and returns the top one. */
    fun launch(intent: Intent): Activity {
        started.clear()
        return follow(start(intent))
    }

    /**
     * Starts the activities that the app has asked for since, returning the top one. An intent
     * with FLAG_ACTIVITY_CLEAR_TOP for a running activity reaches it through onNewIntent.
     */
    fun follow(current: Activity): Activity {
        var top = current
        while (true) {
            settle(300)
            // `nextStartedActivity` removes the intent from the queue it reads; when that queue is
            // empty, the loop ends with the last top.
            val next = shadowOf(app).nextStartedActivity ?: return top
            val running = started[next.component!!.className]
            // Reuse needs three things together: a started instance of that class, that instance
            // not finishing, and CLEAR_TOP on the intent. Any other case builds a fresh instance.
            top = if (running != null && !running.get().isFinishing && next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
                running.newIntent(next)
                if (!running.get().lifecycleResumed()) running.resume()
                running.get()
            } else start(next)
        }
    }

    /**
     * An activity that is not a `LifecycleOwner` yields null here, which counts as not resumed.
     */
    private fun Activity.lifecycleResumed() =
        (this as? androidx.lifecycle.LifecycleOwner)?.lifecycle?.currentState == androidx.lifecycle.Lifecycle.State.RESUMED

    private fun start(intent: Intent): Activity {
        // The intent must name an explicit component; the `!!` throws for an implicit one.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // `setup()` drives the new activity through create, start, resume and visible before it is
        // returned.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        started[cls.name] = controller
        return controller.get()
    }

    /** The texts the screen shows: the activity's window, then the dialog on top of it. */
    fun visibleText(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        collect(activity.window.decorView, out)
        // The dialog's texts are appended after the activity's, so the order matches what lies on
        // top.
        topDialog()?.window?.decorView?.let { collect(it, out) }
        return out
    }

    /** Taps the shown view with that text in the dialog on top. */
    fun clickText(text: String) {
        fun find(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        find(topDialog()!!.window!!.decorView)!!.performClick()
    }

    /**
     * Only the latest dialog is considered. Once it is dismissed, this returns null even if an
     * older dialog still shows.
     */
    fun topDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun collect(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        // Hidden subtrees are skipped whole, and blank texts are dropped.
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    /** Draws the activity's window and the dialog over it into a PNG. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        // The size is kept at least 1, because `createBitmap` throws for a width or height of
        // zero, which a view that was never laid out has.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        topDialog()?.window?.decorView?.let { dialog ->
            canvas.drawColor(0x66000000)
            canvas.save()
            // Centres the dialog: a 1080×1920 root with a 900×600 dialog translates by (90, 660).
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Set only when this JVM launched the process; when another process already listens, it stays
     * null.
     */
    private var server: Process? = null

    /** Starts the backend stand-in once for this JVM, unless one already listens. */
    fun startBackend() {
        if (listening()) return
        // Walks up from the working directory to the first ancestor that holds the script. `first`
        // throws if no ancestor does.
        val script = generateSequence(File("").absoluteFile) { it.parentFile }
            .map { File(it, "stubs/server/server.py") }.first { it.exists() }
        // Port and token lifetime come from the constants, so tests and server agree on both. The
        // output is discarded.
        server = ProcessBuilder("python3", script.path, "--port", "$BACKEND_PORT", "--token-ttl", "$TOKEN_TTL", "--quiet")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        // The shutdown hook ends the child process with the JVM.
        Runtime.getRuntime().addShutdownHook(Thread { server?.destroy() })
        // Polls every 100 ms for up to 10 s; after that, `check` throws IllegalStateException.
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10)
        while (!listening()) {
            check(System.currentTimeMillis() < end) { "backend stand-in did not start" }
            Thread.sleep(100)
        }
    }

    private fun listening() = try {
        // A connection that succeeds counts as listening; any exception counts as not.
        Socket("127.0.0.1", BACKEND_PORT).close(); true
    } catch (e: Exception) {
        false
    }
}

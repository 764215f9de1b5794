/*
 * Runs the app from the command line under Robolectric. System properties choose the start screen
 * and a script of steps, and the final screen is printed and saved as a PNG. run() turns a route
 * into an intent through ARouter and launches it. For each step it clicks, or types into, the view
 * that find() resolves, then follows to whatever activity is on top.
 */
package cn.welverex.sbp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import cn.welverex.lzm.common.util.ARouterUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see the README), not a test: launches the manifest's launcher activity, or
 * the screen of the route given with -Droute=..., with the backend stand-in running; plays the
 * user's steps given with -Dsteps=... ("tap:<view id>", "type:<view id>=<text>", "open:<route>", separated by
 * ";"); prints what the screen shows and saves it as a PNG (-Dscreenshot=..., by default
 * target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {

    @Test
    fun run() {
        Host.startBackend()
        // An empty or missing route uses the launcher intent. Otherwise LogisticsCenter fills in
        // the postcard's destination class, so a plain explicit intent can carry its extras.
        fun screen(route: String?) = if (route.isNullOrEmpty()) {
            Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
        } else {
            val postcard = ARouterUtil.getARouter().build(route)
            LogisticsCenter.completion(postcard)
            Intent(Host.app, postcard.destination).putExtras(postcard.extras)
        }
        var top = Host.launch(screen(System.getProperty("route")))
        Host.settle(2000)
        top = Host.follow(top)
        System.getProperty("steps").orEmpty().split(";").filter { it.isNotBlank() }.forEach { step ->
            val (action, arg) = step.trim().split(":", limit = 2)
            if (action == "open") {
                top = Host.launch(screen(arg))
                return@forEach
            }
            // Appending an empty string makes a step with no "="; for example, "tap:btn" gives id
            // btn and text "".
            val (id, text) = (arg.split("=", limit = 2) + "").let { it[0] to it[1] }
            val view = find(top, id) ?: error("no view $id on ${top.javaClass.simpleName}")
            println("=== $action $id")
            // Typing sets the text directly, so the view must be a TextView; any other action is a
            // click.
            if (action == "type") (view as TextView).text = text else view.performClick()
            Host.settle(2000)
            top = Host.follow(top)
        }
        // The screen reached may still be loading what it shows.
        Host.settle(3000)
        // Follows once more after the final wait, so output and screenshot come from the activity
        // on top.
        top = Host.follow(top)
        println("=== screen: ${top.javaClass.name}")
        Host.visibleText(top).forEach { println(it) }
        val png = File(System.getProperty("screenshot") ?: "target/screen.png").absoluteFile
        Host.screenshot(top, png)
        println("=== saved ${png.path}")
    }

    /** The view of that id name, in the dialog on top first, then in the activity. */
    private fun find(activity: Activity, name: String): View? {
        // Resolves the id from its resource name at run time, since steps give names. An unknown
        // name gives 0, which matches no view.
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        // A shown view in the top dialog wins over the activity's view, because a dialog can cover
        // a view with the same id.
        return Host.topDialog()?.findViewById<View>(id)?.takeIf { it.isShown } ?: activity.findViewById(id)
    }
}

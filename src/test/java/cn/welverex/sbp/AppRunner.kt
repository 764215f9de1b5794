package cn.welverex.sbp

import android.content.Intent
import com.alibaba.android.arouter.core.LogisticsCenter
import cn.welverex.lzm.common.util.ARouterUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see the README), not a test: launches the manifest's launcher activity, or
 * the screen of the route given with -Droute=..., with the backend stand-in running; prints what
 * the screen shows and saves it as a PNG (-Dscreenshot=..., by default target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {

    @Test
    fun run() {
        Host.startBackend()
        val route = System.getProperty("route")
        val intent = if (route.isNullOrEmpty()) {
            Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
        } else {
            val postcard = ARouterUtil.getARouter().build(route)
            LogisticsCenter.completion(postcard)
            Intent(Host.app, postcard.destination).putExtras(postcard.extras)
        }
        var top = Host.launch(intent)
        Host.settle(2000)
        top = Host.follow(top)
        println("=== screen: ${top.javaClass.name}")
        Host.visibleText(top).forEach { println(it) }
        val png = File(System.getProperty("screenshot") ?: "target/screen.png").absoluteFile
        Host.screenshot(top, png)
        println("=== saved ${png.path}")
    }
}

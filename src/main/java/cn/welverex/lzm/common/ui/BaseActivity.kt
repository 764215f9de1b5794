/*
 * Base activity that, in onCreate, makes the status bar translucent, registers with the default
 * EventBus when useEvent() is true, runs ARouter injection and then hands control to the
 * subclass's setup(). While the activity is resumed and paused it reports to UmengAgentHelper.
 * Runtime permission results are routed through EasyPermissions back into this class's callbacks.
 */
package cn.welverex.lzm.common.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import cn.welverex.lzm.common.connector.UmengAgentHelper
import cn.welverex.lzm.common.util.ARouterUtil


import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * 是否使用了EventBus
     */
    open fun useEvent(): Boolean = false

    /**
     * 是否使用ARouter
     */
    open fun userARouter(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // useEvent() is read again in onDestroy to unregister, so an override must return the same
        // value both times for registration and unregistration to pair up.
        if (useEvent()) EventBus.getDefault().register(this)

        //依赖注入
        ARouterUtil.getARouter().inject(this)

        // setup() runs last, after injection, so injected fields are already set when subclass
        // logic starts.
        setup()
    }

    override fun onResume() {
        super.onResume()
        UmengAgentHelper.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        UmengAgentHelper.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (useEvent()) EventBus.getDefault().unregister(this)
    }

    /**
     * 业务逻辑处理放在这里
     */
    abstract fun setup()

    /**
     * 隐藏键盘
     */
    fun closeInput() {
        // peekDecorView returns null before the window's decor view exists, and in that case
        // nothing is hidden.
        val view: View? = window.peekDecorView()
        if (view != null) {
            val inputmanger = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputmanger.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    /**
     * 授权回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied, and invokes any
        // method annotated with @AfterPermissionGranted for this request code once all of its
        // permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * EasyPermissions calls this again only when request code -1000 is fully granted; the base
     * body is empty, so subclasses override it.
     */
    @AfterPermissionGranted(-1000)
    open fun requestPermissions() {
    }
}

/*
 * Base fragment that calls the subclass's setup() once the view exists, optionally registers with
 * EventBus and routes runtime-permission results to EasyPermissions. onViewCreated clears
 * onDestroyView, registers when useEvent() returns true, then calls setup(). onDestroyView sets
 * the flag so subclasses can tell the view is gone, and onDestroy unregisters.
 */
package cn.welverex.lzm.common.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/***************
 ***************
 *生命
 *周期
 *************
 *************/
abstract class BaseFragment : Fragment, EasyPermissions.PermissionCallbacks {
    constructor() : super()

    constructor(contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Timestamp taken on first access, not when the fragment is constructed.
     */
    val fragmentId by lazy { System.currentTimeMillis() }
    protected var onDestroyView = false

    abstract fun setup()

    // region 生命周期：创建、显示、销毁
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onDestroyView = false
        try {
            // A registration failure is printed and skipped, so setup() still runs.
            if (useEvent()) EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setup()
    }

    override fun onDestroyView() {
        onDestroyView = true
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (useEvent()) EventBus.getDefault().unregister(this)
    }
    // endregion

    // region 生命周期：权限
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied here and re-runs the @AfterPermissionGranted method for the matching
        // request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Tied to request code -1000: subclasses override it, and EasyPermissions invokes it again
     * once every permission requested with that code is granted.
     */
    @AfterPermissionGranted(-1000)
    open fun requestPermissions() {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }
    // endregion

    /**
     * 是否使用EventBus
     */
    open fun useEvent(): Boolean {
        return false
    }
}

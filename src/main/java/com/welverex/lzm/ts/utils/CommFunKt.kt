/*
 * Asks for the given runtime permissions through EasyPermissions on behalf of the fragment. When
 * all are already held, onGranted runs at once. Otherwise the request goes out under PERMISS_CODE
 * and onGranted is not called here. The grant result then reaches the fragment's permission
 * callback.
 */
package com.welverex.lzm.ts.utils

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import pub.devrel.easypermissions.EasyPermissions

/**
 * The fragment's permission-result handling has to match this request code.
 */
const val PERMISS_CODE = 10001

fun rxRequestPermissions(
    context: Context, fragment: Fragment,
    permissions: Array<String>, describe: String, onGranted: () -> Unit
) {
    // Swallows the first press of the back key so the dialog cannot be dismissed with it
    val listener = DialogInterface.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A held back key sends events with a rising repeat count, and those fall through
            // unconsumed.
            if (event.repeatCount == 0) {
                return@OnKeyListener true
            }
        }
        return@OnKeyListener false
    }
    AlertDialog.Builder(context).setTitle("权限申请")
        .setMessage(describe + "为必选项，开通后方可正常使用APP,请在设置中开启。").setOnKeyListener(listener)
        .setCancelable(false).setPositiveButton("去开启") { _, _ ->
        }.setNegativeButton("结束") { _, _ ->
            Toast.makeText(context, "$describe" + "权限未开启，不能使用该功能！", Toast.LENGTH_SHORT).show()
        }.create()
    // hasPermissions is true only when every entry in the array is granted.
    if (!EasyPermissions.hasPermissions(context, *permissions)) {
        EasyPermissions.requestPermissions(
            fragment,
            "应用需要读写sd卡及使用相机权限才能正常运行", PERMISS_CODE, *permissions
        )
    } else {
        onGranted.invoke()
    }
}

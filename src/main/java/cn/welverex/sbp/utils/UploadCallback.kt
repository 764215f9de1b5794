/*
 * Receives the nine-value upload result and uses only the first two flags and the URL list.
 * Failure shows a dialog, and success joins the URLs with commas for submit. Both branches go
 * through ListenerUploadTask on the main dispatcher.
 */
package cn.welverex.sbp.utils

import android.content.Context
import cn.welverex.lzm.common.util.TipManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import cn.welverex.lzm.connector.R as connectorR

class UploadCallback(private val filed: Any?, private val context: Context, private val submit: (String) -> Unit) :
    (Boolean, Boolean, Int, Long, Long, Long, Long, Int, List<String>) -> Unit {
    override fun invoke(
        p1: Boolean,
        p2: Boolean,
        p3: Int,
        p4: Long,
        p5: Long,
        p6: Long,
        p7: Long,
        p8: Int,
        p9: List<String>,
    ) {
        if (p1) {
            GlobalScope.launch(Dispatchers.Main) {
                // With false, ListenerUploadTask never calls submit, so a failure submits nothing.
                ListenerUploadTask(filed, submit)(false)
            }
            TipManager.showDialog(
                context,
                context.getString(connectorR.string.dialog_tip_title),
                context.getString(connectorR.string.compress_failed)
            )
            return
        }
        // Failure returns first, so p2 is only read when p1 is false.
        if (p2) {
            val urlList = p9
            val result = urlList.joinToString(",")
            GlobalScope.launch(Dispatchers.Main) {
                ListenerUploadTask(filed, submit)(true, result)
            }
        }
    }
}

package cn.welverex.lzm.common.util

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.R
import java.util.LinkedHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 提示或是确定dialog，返回是否点击了确定
 */
suspend fun Context?.showTipDialog(
    title: String,
    msg: String,
    pText: String = "确定",
    nText: String = "取消"
) =
    suspendCoroutine<Boolean> { sp ->
        var positive = false
        TipManager.showDialog(
            this,
            title,
            msg,
            pText,
            DialogInterface.OnClickListener { dialog, _ ->
                positive = true
                // Dismissing here fires the dismiss listener, which resumes the coroutine with the
                // flag just set.
                dialog.dismiss()
            },
            nText,
            DialogInterface.OnClickListener { dialog, _ ->
                positive = false
                dialog.dismiss()
            }
        )
            .setOnDismissListener {
                // The result is delivered on dismiss rather than in the button listeners, so
                // closing the dialog any other way resumes with false.
                sp.resume(positive)
            }
    }


private val toastHandler: Handler by lazy {
    Handler(Looper.getMainLooper())
}
/**
 * Read and written only inside toastHandler posts, i.e. on the main thread. Entries are never
 * removed.
 */
private val tagMap = LinkedHashMap<String, Toast>()

/**
 * @param msg: 文本
 * @param tag: 不传，默认传类名
 * @param duration: Toast.LENGTH_LONG,Toast.LENGTH_SHORT
 */
fun Fragment?.toast(msg: String, tag: String? = null, duration: Int = Toast.LENGTH_SHORT) {
    this?.context?.toast(msg, tag, duration)
}

/**
 * @param msgRes: 文本资源
 * @param tag: 不传，默认传类名
 * @param duration: Toast.LENGTH_LONG,Toast.LENGTH_SHORT
 */
fun Context?.toast(
    @StringRes msgRes: Int?,
    tag: String? = null,
    duration: Int = Toast.LENGTH_SHORT
) {
    this?.also { context ->
        msgRes?.also {
            val text = try {
                context.getString(it)
            } catch (e: Exception) {
                null
            }
            // A missing resource or an empty string shows nothing.
            if (text.isNullOrEmpty()) return
            context.toast(
                text,
                tag,
                duration
            )
        }
    }
}

/**
 * @param msg: 文本
 * @param tag: 不传，默认传类名
 * @param duration: Toast.LENGTH_LONG,Toast.LENGTH_SHORT
 */
fun Context?.toast(
    msg: String?,
    tag: String? = null,
    duration: Int = Toast.LENGTH_SHORT,
    time: Boolean = false
) {
    this?.apply {
        if (!msg.isNullOrEmpty()) {
            toastHandler.post {
                // With no tag, the key is the calling Context's class name; cancelToast derives it
                // the same way.
                val key = tag ?: this::class.java.simpleName
                // The time variant gets its own key, so cancelToast with the same tag does not
                // reach it.
                val act = if (time) "${key}time" else key

                try {
                    // One Toast is cached per key and reused, so repeated calls replace the text
                    // of the same toast instead of queueing new ones. It is built on the
                    // application instance, not the caller.
                    val toast = tagMap[act] ?: getLzmToast(BaseApp.instance(), msg, duration)
                    toast.view?.apply {
                        findViewById<TextView>(R.id.tvContent)?.apply {
                            text = msg
                        }
                    }
                    if (time) {
                        val preTime = toast.view?.getTag(R.id.last_toast_time) as? Long ?: 0L
                        val currentTime = System.currentTimeMillis()
                        // The last show time is stored on the toast's view. A call in the same
                        // millisecond, or with the clock moved back, is dropped.
                        if (currentTime - preTime <= 0) {
                            return@post
                        }
                        toast.view?.setTag(R.id.last_toast_time, currentTime)
                    }
                    toast.duration = duration
                    tagMap[act] = toast
                    toast.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

/**
 * 取消 Toast
 * @param tag: 不传，默认传类名
 */
fun Context?.cancelToast(tag: String? = null) {
    this@cancelToast ?: return
    toastHandler.post {
        val act = tag ?: this::class.java.simpleName
        tagMap[act]?.cancel()
    }
}

/**
 * 获得toast
 * @param cDuration 悬浮时间
 */
private fun getLzmToast(context: Context, msg: String, cDuration: Int = Toast.LENGTH_SHORT): Toast {
    val result = Toast(context)
    LayoutInflater.from(context).inflate(R.layout.lzm_common_toast_layout, null).apply {
        findViewById<TextView>(R.id.tvContent).text = msg
        result.view = this
    }
    result.setGravity(Gravity.CENTER, 0, 0)
    result.duration = cDuration
    return result
}

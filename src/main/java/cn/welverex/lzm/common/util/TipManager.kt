/*
 * Shows toasts and confirm dialogs from any thread. The toast extensions post their work to a
 * main-thread handler and keep one Toast per tag key in a shared map, so repeated messages with
 * the same key update one toast instead of queuing new ones. TipManager builds QMUI message
 * dialogs through buildDialog. Most of its overloads hop to the main thread and skip finishing
 * activities, while the seven-argument overload shows the dialog at once and returns it.
 * showTipDialog suspends on that overload and resumes from the dismiss listener with whether the
 * confirm button was pressed.
 */
package cn.welverex.lzm.common.util

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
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
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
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
        // Uses the seven-argument overload, which shows the dialog synchronously. It must run on
        // the main thread, and a null receiver throws from requireNotNull instead of resuming.
        TipManager.showDialog(
            this,
            title,
            msg,
            pText,
            DialogInterface.OnClickListener { dialog, _ ->
                positive = true
                // The flag is set before this dismiss, so the dismiss listener resumes with true.
                // Any dismissal that does not come from the confirm button leaves it false.
                dialog.dismiss()
            },
            nText,
            DialogInterface.OnClickListener { dialog, _ ->
                positive = false
                dialog.dismiss()
            }
        )
            .setOnDismissListener {
                // Resumes on every dismissal path, including a dismissal by buildDialog's own
                // action wrapper.
                sp.resume(positive)
            }
    }


/**
 * All toast creation, lookup and cancelling is posted here, so tagMap is only touched on the main
 * thread.
 */
private val toastHandler: Handler by lazy {
    Handler(Looper.getMainLooper())
}
/**
 * Maps a tag key to its Toast. Entries are only added or replaced, never removed, so each key
 * keeps its Toast and inflated view.
 */
private val tagMap = LinkedHashMap<String, Toast>()

/**
 * @param msg: 文本
 * @param tag: 不传，默认传类名
 * @param duration: Toast.LENGTH_LONG,Toast.LENGTH_SHORT
 */
fun Fragment?.toast(msg: String, tag: String? = null, duration: Int = Toast.LENGTH_SHORT) {
    // A null fragment, or a fragment with no context, shows nothing. The default tag then comes
    // from the context's class, not the fragment's.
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
            // A bad resource id becomes null instead of throwing.
            val text = try {
                context.getString(it)
            } catch (e: Exception) {
                null
            }
            // This return leaves the whole function from inside the inline also lambdas, so empty
            // text shows nothing.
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
 * The same text toast, called with the context as its first argument.
 */
fun toast(context: Context?, msg: String?) = context.toast(msg)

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
                // The key defaults to the receiver's class name. For example, two calls from one
                // activity share a toast whose text is replaced, while calls from two activities
                // get separate toasts.
                val key = tag ?: this::class.java.simpleName
                // Timed calls use a separate entry, key plus "time", so their timestamp tag does
                // not mix with untimed toasts under the same tag.
                val act = if (time) "${key}time" else key

                try {
                    // A new toast is built from BaseApp.instance() rather than the receiver. Its
                    // duration is set again further down either way.
                    val toast = tagMap[act] ?: getLzmToast(BaseApp.instance(), msg, duration)
                    toast.view?.apply {
                        // A reused toast keeps its view, so only the text is swapped.
                        findViewById<TextView>(R.id.tvContent)?.apply {
                            text = msg
                        }
                    }
                    if (time) {
                        // The last show time is stored as a tag on the view. A missing tag counts
                        // as 0.
                        val preTime = toast.view?.getTag(R.id.last_toast_time) as? Long ?: 0L
                        val currentTime = System.currentTimeMillis()
                        // Only a strictly later time passes. For example, previous 1000 and
                        // current 1000 skips the toast, while current 1001 shows it.
                        if (currentTime - preTime <= 0) {
                            return@post
                        }
                        toast.view?.setTag(R.id.last_toast_time, currentTime)
                    }
                    toast.duration = duration
                    // Stored only after a successful setup, so the next call with the same key
                    // reuses this toast.
                    tagMap[act] = toast
                    toast.show()
                } catch (e: Exception) {
                    // Errors from inflating or showing are printed and swallowed, so callers never
                    // see them.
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
    // A null receiver is a no-op.
    this@cancelToast ?: return
    toastHandler.post {
        // This must match the key built in toast. Toasts shown with time = true live under key
        // plus "time" and are not reached here.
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
    // The custom layout must contain tvContent, because the toast path above updates the text
    // through that id.
    LayoutInflater.from(context).inflate(R.layout.lzm_common_toast_layout, null).apply {
        findViewById<TextView>(R.id.tvContent).text = msg
        result.view = this
    }
    // Centered on screen, unlike the default system position.
    result.setGravity(Gravity.CENTER, 0, 0)
    result.duration = cDuration
    return result
}

/**
 * 统一的 Toast、Dialog 提示入口
 */
object TipManager {

    private const val POSITIVE_TEXT = "确定"
    private const val NEGATIVE_TEXT = "取消"

    /**
     * Used for dialog work posted from other threads and for delayed dismissals of tip dialogs.
     */
    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * @param duration: Toast.LENGTH_SHORT,Toast.LENGTH_LONG
     */
    fun showToast(context: Context?, msg: String?, duration: Int = Toast.LENGTH_SHORT) {
        // No tag is passed, so this shares the toast keyed by the context's class name.
        context.toast(msg, duration = duration)
    }

    /**
     * 只有确定按钮的提示框。context 为 null 时不显示；可在任意线程调用
     */
    fun showDialog(mActivity: Context?, title: String?, message: String?) {
        val context = mActivity ?: return
        // The finishing check runs inside the block, because a posted block can run after the
        // activity has finished.
        runOnMain {
            if (isFinishing(context)) return@runOnMain
            // A null negative text means buildDialog adds only the confirm action.
            buildDialog(context, title, message, POSITIVE_TEXT, null, null, null).show()
        }
    }

    /**
     * 自定义确定按钮文字，另带一个只关闭弹窗的取消按钮
     */
    fun showDialog(
        mActivity: Context?,
        title: String?,
        message: String?,
        positiveText: String?,
        listenOnClickPositive: DialogInterface.OnClickListener
    ) {
        val context = mActivity ?: return
        runOnMain {
            if (isFinishing(context)) return@runOnMain
            buildDialog(
                context,
                title,
                message,
                positiveText ?: POSITIVE_TEXT,
                listenOnClickPositive,
                NEGATIVE_TEXT,
                null
            ).show()
        }
    }

    /**
     * 确定、取消两个按钮；listenOnClickNegative 为 null 时取消只关闭弹窗
     */
    fun showDialog(
        mActivity: Context?,
        title: String?,
        message: String?,
        listenOnClickPositive: DialogInterface.OnClickListener,
        listenOnClickNegative: DialogInterface.OnClickListener? = null
    ) {
        val context = mActivity ?: return
        runOnMain {
            if (isFinishing(context)) return@runOnMain
            buildDialog(
                context,
                title,
                message,
                POSITIVE_TEXT,
                listenOnClickPositive,
                NEGATIVE_TEXT,
                listenOnClickNegative
            ).show()
        }
    }

    /**
     * 自定义两个按钮的文字，返回已显示的 Dialog。需在主线程调用，mActivity 为 null 时抛出
     * IllegalArgumentException
     */
    fun showDialog(
        mActivity: Context?,
        title: String?,
        message: String?,
        positiveText: String?,
        listenOnClickPositive: DialogInterface.OnClickListener,
        negativeText: String?,
        listenOnClickNegative: DialogInterface.OnClickListener
    ): Dialog {
        // Unlike the other overloads, there is no thread hop and no finishing check.
        val context = requireNotNull(mActivity) { "showDialog needs a non-null Context" }
        val dialog = buildDialog(
            context,
            title,
            message,
            positiveText ?: POSITIVE_TEXT,
            listenOnClickPositive,
            negativeText ?: NEGATIVE_TEXT,
            listenOnClickNegative
        )
        dialog.show()
        return dialog
    }

    /**
     * 显示并返回 LoadingDialog，由调用方 close
     */
    fun showLoadingDialog(context: Context, msg: String?): LoadingDialog {
        // Shown immediately on the calling thread. The returned dialog must be closed by the
        // caller.
        val dialog = LoadingDialog(context, msg)
        dialog.show()
        return dialog
    }

    /**
     * 显示 QMUITipDialog，during 毫秒后自动关闭（during <= 0 时不自动关闭）
     * @param type: QMUITipDialog.Builder.ICON_TYPE_*
     * @param cancel: 能否用返回键取消
     */
    fun showQMUIDialog(
        context: Context,
        msg: String?,
        type: Int,
        cancel: Boolean,
        during: Long = 1500L
    ): QMUITipDialog {
        val dialog = QMUITipDialog.Builder(context)
            .setIconType(type)
            .setTipWord(msg)
            .create(cancel)
        dialog.show()
        if (during > 0) {
            // With the default of 1500, the dialog closes after 1.5 seconds. If the caller already
            // dismissed it, the isShowing check skips the second dismiss.
            mainHandler.postDelayed({
                // The window may already be gone if the activity was destroyed meanwhile.
                try {
                    if (dialog.isShowing) dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, during)
        }
        return dialog
    }

    /**
     * 打开拨号界面并填入号码，不直接拨出。号码为空时不处理
     */
    fun callPhone(context: Context?, phone: String?) {
        if (context == null || phone.isNullOrBlank()) return
        // ACTION_DIAL only fills in the dialer. For example, " 123 " becomes "tel:123".
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone.trim()}"))
        if (context !is Activity) {
            // Starting an activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * 支付结果提示；msg 为空时按 success 显示支付成功或支付失败
     */
    fun payResultToast(context: Context?, success: Boolean, msg: String?) {
        context ?: return
        // When msg is empty, success picks the string resource. Otherwise msg is used unchanged.
        val text = if (msg.isNullOrEmpty()) {
            context.getString(if (success) R.string.pay_success else R.string.pay_failed)
        } else {
            msg
        }
        // This goes through the shared tagged toast, so it replaces any toast shown from the same
        // context class.
        context.toast(text)
    }

    /**
     * 积分增加提示，显示在 gravity 指定的位置
     */
    fun pointAddToast(context: Context?, content: String?, gravity: Int, xOffset: Int, yOffset: Int) {
        if (context == null || content.isNullOrEmpty()) return
        runOnMain {
            // A plain system toast that is not stored in tagMap, so quick repeated calls can queue
            // up.
            val toast = Toast.makeText(context, content, Toast.LENGTH_SHORT)
            toast.setGravity(gravity, xOffset, yOffset)
            toast.show()
        }
    }

    /**
     * 操作成功的提示
     */
    fun statusSuccessToast(context: Context?, msg: String?) {
        context.toast(msg)
    }

    /**
     * Every action goes through a wrapper that calls the optional listener with the matching
     * BUTTON_ constant and then dismisses.
     */
    private fun buildDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveText: String,
        positive: DialogInterface.OnClickListener?,
        negativeText: String?,
        negative: DialogInterface.OnClickListener?
    ): QMUIDialog {
        val builder = QMUIDialog.MessageDialogBuilder(context)
            .setMessage(message)
            .setTitle(title)
        // The listener runs before the dialog is dismissed, so a dismiss listener sees its effects.
        if (negativeText != null) {
            // The negative action is added before the positive one, so the builder receives cancel
            // first.
            builder.addAction(negativeText) { dialog, _ ->
                negative?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                dialog.dismiss()
            }
        }
        // The confirm action is always present. A null listener makes it dismiss only.
        builder.addAction(positiveText) { dialog, _ ->
            positive?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            dialog.dismiss()
        }
        return builder.create()
    }

    /**
     * The async forms may run after the activity is gone, where showing would leak the window or
     * throw, so they skip it.
     */
    private fun isFinishing(context: Context): Boolean =
        (context as? Activity)?.let { it.isFinishing || it.isDestroyed } == true

    private fun runOnMain(block: () -> Unit) {
        // On the main thread the block runs synchronously, so the dialog is already showing when
        // showDialog returns. From any other thread it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }
}

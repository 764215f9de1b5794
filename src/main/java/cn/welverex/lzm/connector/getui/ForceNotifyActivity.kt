/*
 * Shows a push message in a centered, dialog-like activity and lets the user follow it or close
 * it. Callers start it through getInstance, which puts the PushMessage into the intent; setup and
 * onNewIntent both read it back into mEntity and render it. Rendering looks up the stored copy of
 * the message by id and time, marks that copy read, saves it back and posts a "getui" event on
 * EventBus. Tapping go routes through the message's banner info and then closes the activity.
 */
package cn.welverex.lzm.connector.getui

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.WindowManager

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.connector.route.RouterJumpUtil

import kotlinx.android.synthetic.main.connector_activity_force_notify_dialog.*

import org.greenrobot.eventbus.EventBus

class ForceNotifyActivity : BaseActivity() {
    /**
     * Latest message from the intent; jump reads it, and each new intent replaces it.
     */
    private var mEntity: PushMessage? = null

    override fun setup() {
        setContentView(R.layout.connector_activity_force_notify_dialog)
        setLayout()
        intent?.also {
            mEntity = it.getSerializableExtra(PUSH_MESSAGE) as PushMessage
            mEntity?.also {
                setMsgInfo(it)
            }
        }
        tvGo.setOnClickListener {
            jump()
        }
        ivClose.setOnClickListener { finish() }

    }

    /**
     * Runs when this instance gets a later intent, so mEntity and the shown text switch to the
     * newer message.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.also {
            mEntity = it.getSerializableExtra(PUSH_MESSAGE) as PushMessage
            mEntity?.also {
                setMsgInfo(it)
            }
        }
    }

    private fun setMsgInfo(entity: PushMessage) {
        entity.let {

            // Shows the stored message, not the intent copy; if no stored match is found, the
            // views keep their old text and nothing is marked read.
            val findPushMessage = PushServiceHelper.findPushMessage(it.id, it.currentTime)
            findPushMessage?.let { message ->

                tvTitle.text = message.title
                tvContent.text = message.content

                message.isRead = true
                PushServiceHelper.putMsg(message)
                EventBus.getDefault().post(BaseEvent<Any>("getui"))
            }
        }
    }

    private fun setLayout() {
        window?.let {
            with(it) {
                // 65dp of side padding on the decor view keeps the full-width window inset from
                // both screen edges.
                decorView.setPadding(this@ForceNotifyActivity.dp2px(65), 0, this@ForceNotifyActivity.dp2px(65), 0)
                val lp: WindowManager.LayoutParams = getAttributes()

                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT

                setAttributes(lp)

                setGravity(Gravity.CENTER)
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
        }
    }

    private fun jump() {
        // Finishes only when the message yields banner info; otherwise the tap leaves the activity
        // open.
        mEntity?.toBannerInfo()?.also {
            RouterJumpUtil.onBannerJump(this, it)
            finish()
        }
    }

    companion object {
        fun getInstance(context: Context, pushMessage: PushMessage) {
            val intent = Intent(context, ForceNotifyActivity::class.java)
            // Starting an activity from a non-Activity Context needs this flag, and the method
            // accepts any Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(PUSH_MESSAGE, pushMessage)
            context.startActivity(intent)
        }

        private const val PUSH_MESSAGE = "PushMessage"
    }
}

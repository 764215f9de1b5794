/*
 * Lists the stored push messages of one kind, chosen by the int passed to lunch, and opens the
 * matching screen when a message is tapped. setup builds the top bar, reads the kind into
 * msgKinds, marks that kind as having no new messages and calls showMsg. showMsg fetches messages
 * from PushServiceHelper and switches the StatusLayout between its empty and content states. The
 * clear action in the top bar deletes that kind after a confirmation dialog, then calls showMsg
 * again to refresh.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.MsgListAdapter
import cn.welverex.lzm.common.R as CommonR

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.user_activity_msg_list.*

@Route(path = "/user/MsgListActivity")
class MsgListActivity : BaseActivity(), MsgListAdapter.OnItemClickListener {
    // Replaced with a new adapter on each showMsg call that finds messages.
    private var msgAdapter: MsgListAdapter? = null
    // Kind read from the launch extra; it stays 0 when the extra is missing, and every fetch and
    // clear uses it.
    private var msgKinds: Int = 0
    // Last list fetched for msgKinds, refreshed by both showMsg and the clear action.
    private var pushMessages: List<PushMessage>? = null

    override fun setup() {
        setContentView(R.layout.user_activity_msg_list)
        // Title bar: hidden title until the kind is known, back button and a "clear" action
        val topBarLayout: QMUITopBarLayout = titleBar
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // The title starts empty and hidden; it is set through resetCenterText below only for
        // kinds 1, 2 and 4.
        titleView.text = ""
        titleView.visibility = View.GONE
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBarLayout.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener {
            finish()
        }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        topBarLayout.addLeftView(backButton, CommonR.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = getString(R.string.clear_message)
        rightText.visibility = View.VISIBLE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener {
            // Fetches the list again at tap time so the dialog appears only when there is
            // something to clear; with no messages the tap does nothing. Confirming clears the
            // kind and refreshes through showMsg, while the other button's listener is empty.
            pushMessages = PushServiceHelper.getMsgByKinds(msgKinds)
            if (pushMessages!!.isNotEmpty()) {
                TipManager.showDialog(
                        this,
                        ResUtil.str(R.string.dialog_tip_title),
                        ResUtil.str(R.string.clear_message_tip),
                        DialogInterface.OnClickListener { dialog, which ->
                            PushServiceHelper.clearByKinds(msgKinds)
                            showMsg()
                        },
                        DialogInterface.OnClickListener { dialog, which ->
                        }
                )
            }
        }
        topBarLayout.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)
        try {
            topBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        val topBar = QMUITopBarWrapper(backButton, titleView, rightText, topBarLayout)
        // Empty is the starting state, so the no-data view shows until showMsg finds messages.
        findViewById<StatusLayout>(R.id.slMsgs)
            .setContentViewResId(R.id.rvMsg)
            .setEmptyViewResId(R.id.rl_no_data)
            .initWithState(StatusLayout.STATE_EMPTY)
        val intent = intent
        if (intent != null) {
            msgKinds = intent.getIntExtra(MSG_KINDS_KEY, 0)
            // The kind is marked as having no new messages as soon as the list opens, before any
            // message is loaded.
            PushServiceHelper.setHasNewMsg(msgKinds, false)
            //修改标题

            when (msgKinds) {
                1 -> topBar.resetCenterText(R.string.sys_msg)
                2 -> topBar.resetCenterText(R.string.ec_msg)
                4 -> topBar.resetCenterText(R.string.interaction_msg)
            }
            // The layout manager is set before showMsg so the adapter it attaches can lay out its
            // rows.
            rvMsg.layoutManager = LinearLayoutManager(this)
            showMsg()
        }
    }
    private fun showMsg() {
        pushMessages = PushServiceHelper.getMsgByKinds(msgKinds)
        // When a clear leaves no messages, only the state changes; the previous adapter stays
        // attached behind the empty view.
        if (pushMessages!!.isEmpty()) {
            slMsgs.setState(StatusLayout.STATE_EMPTY)
        } else {
            slMsgs.setState(StatusLayout.STATE_CONTENT)
            // A new adapter is built each time and this activity is registered as its listener, so
            // taps reach onClick.
            msgAdapter = MsgListAdapter(this, pushMessages!!)
            rvMsg.adapter = msgAdapter
            msgAdapter!!.setListener(this)
        }
    }
    // Chooses a target by kinds first and type second, so a kinds-2 or kinds-4 message never
    // reaches the type 16 or 17 branches. Kinds 2 opens the order detail with the message's
    // orderId and isLunchPay false, except type 44, which opens the coupon screen. Kinds 4 goes
    // through the banner jump. Otherwise, type 16 opens UserAuthActivity and type 17 opens the
    // visit verification screen with the whole message. Any other message, and a null one, is
    // ignored.
    override fun onClick(position: Int, pushMessage: PushMessage?) {
        if (pushMessage == null)
            return
        if (pushMessage.kinds == 2) {
            if (pushMessage.type != 44)
                ARouterUtil.navigation(this, "/ec/OrderDetailActivity", "orderId", pushMessage.orderId, "isLunchPay", false)
            else
                ARouterUtil.navigation(this, "/ec/GetCouponActivity")
        } else if (pushMessage.kinds == 4) {
            RouterJumpUtil.onBannerJump(this, pushMessage.toBannerInfo())
        } else if (pushMessage.type == 16) {
            UserAuthActivity.lunch(this, pushMessage)
        } else if (pushMessage.type == 17) {
            ARouterUtil.getARouter().build("/ts/VerifyVisitActivity")
                .withSerializable("message", pushMessage)
                .navigation(this)
        }
    }
    companion object {
        /**
         * Extra key shared by lunch and setup; both sides must use it for the kind to arrive.
         */
        private const val MSG_KINDS_KEY = "msgKinds"

        fun lunch(context: Context, msgKinds: Int) {
            ARouterUtil.getARouter().build("/user/MsgListActivity")
                    .withInt(MSG_KINDS_KEY, msgKinds)
                    .navigation(context)
        }
    }
}

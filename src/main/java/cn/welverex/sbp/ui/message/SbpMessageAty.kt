/*
 * Shows the push messages of one category, chosen by the title passed in the launch intent, on a
 * screen with a multi-state layout (content or empty). lunch routes here with that title. Each
 * load cancels the previous one and fetches that category's list through PushUtils on a
 * GlobalScope coroutine. It marks the list read, then switches to the main thread to show the list
 * or the empty view. The screen listens for pushes only between onStart and onStop, and every push
 * or press of the clear button reruns the load.
 */
package cn.welverex.sbp.ui.message

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.connector.push.ali.AliPushObserver
import cn.welverex.sbp.R
import cn.welverex.sbp.utils.PushUtils
import cn.welverex.sbp.utils.initStrSbpBar

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import cn.welverex.lzm.common.R as CommonR

/**
 * 消息中心
 *
 */
@Route(path = "/sbp/SbpMessageAty")
class SbpMessageAty : MultipleStatusBaseAty(), AliPushObserver {
    companion object {
        private const val TITLE_KEY = "title_key"

        /**
         * Routes to this screen with the title stored under TITLE_KEY; that title later selects
         * which message category loadData fetches.
         */
        fun lunch(context: Context, title: String) {
            ARouterUtil
                .getARouter()
                .build("/sbp/SbpMessageAty")
                .apply {
                    withString(TITLE_KEY, title).navigation(context)
                }
        }
    }

    /**
     * Kept so a newer load, or onStop, can cancel the load still running.
     */
    private var loadJob: Job? = null
    /**
     * Read once from the intent. With no intent or no extra it is empty, which matches no
     * category, so loadData ends on the empty view.
     */
    private val titleText: String by lazy {
        intent?.getStringExtra(TITLE_KEY) ?: ""
    }
    private val adapter: MessageAdapter by lazy {
        MessageAdapter(this@SbpMessageAty)
    }

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.apply {
            setEmptyViewLayoutId(R.layout.sbp_layout_message_empty)
            // The empty layout carries its own title bar, built with the same title so the header
            // stays visible when there are no messages.
            setInitEmptyView {
                initStrSbpBar(it.findViewById(R.id.titleBar), titleText, useMultipleStatusLayout = true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so messages that arrived while the screen was hidden appear when
        // it returns.
        rootView.reLoadData()
    }

    override fun onStart() {
        super.onStart()
        // Paired with removeObserver in onStop, so push callbacks only reload while the screen is
        // started.
        PushUtils.addObserver(this)
    }

    override fun onStop() {
        super.onStop()
        loadJob?.cancel()
        PushUtils.removeObserver(this)
    }

    override fun loadData() {
        // Cancelling first stops an older, slower load from finishing later and overwriting a
        // newer result.
        loadJob?.cancel()
        loadJob = GlobalScope.launch {
            // The title must equal one of three fixed category titles; for example "工单通知" loads
            // order messages, and any other title yields an empty list.
            val list = when (titleText) {
                "工单通知" -> {
                    PushUtils.orderMessages()
                }
                "巡更通知" -> {
                    PushUtils.watchMessage()
                }
                "巡检通知" -> {
                    PushUtils.checkMessage()
                }
                else -> emptyList()
            }

            // Treats a null result from PushUtils the same as an empty one.
            if (list.isNullOrEmpty()) {
                // The coroutine runs off the main thread, so every view change is posted to the
                // main dispatcher.
                launch(Dispatchers.Main.immediate) {
                    rootView.showEmpty(true)
                }
            } else {
                // Marks the messages read before they are displayed, on the background coroutine.
                PushUtils.setRead(list)
                launch(Dispatchers.Main.immediate) {
                    rootView.showContent()
                    adapter.refreshData(list)
                }
            }
        }
    }

    override fun initView() {
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val context: Context = this
        //初始化标题栏
        val centerText = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = ""
            visibility = View.GONE
            // Limits the title to half the screen width on one line, with long titles ending in an
            // ellipsis.
            maxWidth = context.getScreenWidth() / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(context, R.color.c11))
        }
        titleBar.setCenterView(centerText)
        val leftButton = QMUIAlphaImageButton(context).apply {
            val params = RelativeLayout.LayoutParams(context.dp2px(40), context.dp2px(40))
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutParams = params
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener { finish() }
            val padding = context.dp2px(10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(leftButton, CommonR.id.left_back_icon)
        val rightButton = QMUIAlphaTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.c11))
            text = getString(R.string.sbp_clear)
            visibility = View.VISIBLE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        }
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightButton.gravity = Gravity.CENTER_VERTICAL
        // 清空当前列表的消息后重新加载
        rightButton.setOnClickListener {
            // Clears exactly the messages the adapter currently holds, then reloads to show what
            // remains.
            PushUtils.clearMessage(adapter.dataList)
            loadData()
        }
        titleBar.addRightView(rightButton, CommonR.id.top_bar_right_text, rightParams)
        // If the colour lookup or status bar tint throws, the stack trace is printed and the rest
        // of the setup still runs.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //去掉statusbar高度
        titleBar.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(leftButton, centerText, rightButton, titleBar)
            .resetCenterText(titleText)

        // Shows the messages as a vertical list backed by the shared lazy adapter.
        findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvData).adapter = adapter
    }

    /**
     * The push type is ignored, so every notification reloads the whole current category.
     */
    override fun aliPushNotify(type: Int) {
        //更新数据
        loadData()
    }

    override fun getLayoutRes(): Int = R.layout.sbp_activity_message

}

/*
 * Shows the user's submitted feedback records in a list. setup builds the top bar by hand, creates
 * the UserVm, reads an optional feedback id from the intent, connects the RecyclerView to an
 * adapter over the shared data list, and then starts the load. loadFeedBackRecord watches the view
 * model result and turns its "list" entry into typed records for onFeedBackRecord. That method
 * refills data, switches between the list and the empty view, and, when an id was given, flags the
 * matching record and scrolls to it. launch opens the screen through the router.
 */
package cn.welverex.lzm.user.ui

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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.FeedBackRecordAdapter
import cn.welverex.lzm.user.data.bean.FeedBackRecordEntity
import cn.welverex.lzm.user.ui.vm.UserVm

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.user_activity_feed_back_record.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/FeedBackRecordActivity")
class FeedBackRecordActivity : BaseActivity() {

    private lateinit var userVm: UserVm
    /**
     * Zero means no record is to be highlighted.
     */
    private var feedBackId = 0
    private var adapter: FeedBackRecordAdapter? = null
    /**
     * The adapter is built over this same list, so it is refilled in place with clear and addAll
     * rather than reassigned.
     */
    private val data = ArrayList<FeedBackRecordEntity>()

    override fun setup() {
        //Base setting.
        setContentView(R.layout.user_activity_feed_back_record)
        val topBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        val titleString = getString(R.string.submit_record)
        val titleBarColor = R.color.c8
        val backIcon = CommonR.mipmap.navigation_back_black
        val rightColor = CommonR.color.c1

        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = titleString
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and kept to one line, with the end cut off
        // by an ellipsis.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(backIcon)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backButton, CommonR.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, rightColor))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

        // If either color lookup throws, the trace is printed and the bar keeps its default color;
        // light status-bar mode is still applied below.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, titleBarColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, titleBarColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBar)
        // userVm is lateinit and must be set before loadFeedBackRecord runs, or reading it throws.
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)

        // If the extra is missing, the value is 0, so no record is highlighted.
        feedBackId = intent.getIntExtra(FEED_BACK_ID, 0)
        adapter = FeedBackRecordAdapter(this, data)
        // Turning off change animations stops the later notifyItemChanged on the highlighted row
        // from cross-fading it.
        recyclerView.itemAnimator?.run { if (this is SimpleItemAnimator) supportsChangeAnimations = false }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Stays visible until the first Success or Failure reaches onFeedBackRecord, which hides
        // it.
        progressBar.show()
        loadFeedBackRecord()
    }

    private fun loadFeedBackRecord() {
        // The observer is tied to this activity's lifecycle; states other than Success and Failure
        // fall into the empty else branch.
        userVm.loadFeedBackRecord().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val gson = Gson()
                    // The "list" value is written back to JSON and parsed again with a TypeToken
                    // to get a typed List; a null data map throws through the !! operator.
                    val list = gson.fromJson<List<FeedBackRecordEntity>>(gson.toJson(it.data!!["list"]),
                            object : TypeToken<List<FeedBackRecordEntity>>() {

                            }.type)
                    onFeedBackRecord(true, list, "")
                }
                ResourceState.Failure -> onFeedBackRecord(false, null, it.message)
                else -> {

                }
            }
        })
    }

    /**
     * On failure, data is left as it was, so the visibility checks below use whatever an earlier
     * load put there.
     */
    private fun onFeedBackRecord(success: Boolean, list: List<FeedBackRecordEntity>?, message: String?) {
        progressBar.hide()
        if (success) {
            data.clear()
            data.addAll(list!!)
            adapter!!.notifyDataSetChanged()

        }
        if (data.size > 0) {
            viewEmpty.visibility = View.GONE
            if (feedBackId != 0) {//有feedBackId，指定scroll至指定位置
                var position = 0
                // Example: with record ids [5, 9, 12] and feedBackId 9, the loop stops at position
                // 1 and flags that record. If nothing matches, position stays 0 and no record is
                // flagged.
                for (i in 0..data.size - 1) {
                    if (data[i].feedbackId == feedBackId) {
                        data[i].anim = true
                        position = i
                        break
                    }
                }
                recyclerView.scrollToPosition(position)
                recyclerView.visibility = View.VISIBLE
                // Rebinding this row lets the adapter pick up the anim flag set above.
                adapter!!.notifyItemChanged(position)
            } else {
                recyclerView.visibility = View.VISIBLE
            }
        } else {
            // INVISIBLE keeps the list's layout space while the empty view is shown.
            recyclerView.visibility = View.INVISIBLE
            viewEmpty.visibility = View.VISIBLE
        }
    }

    companion object {

        private const val FEED_BACK_ID = "FEED_BACK_ID"

        /**
         * Always passes 0, so a screen opened this way scrolls to no particular record.
         */
        fun launch(context: Context) {
            val postCard = ARouterUtil.getARouter().build("/user/FeedBackRecordActivity")
            postCard.withInt(FEED_BACK_ID, 0)
            postCard.navigation(context)
        }
    }
}

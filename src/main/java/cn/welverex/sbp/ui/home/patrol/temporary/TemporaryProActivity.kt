/*
 * Shows a screen where the user picks one project from a list loaded through SbpVm, and returns
 * the chosen item to the screen that started it. A caller starts it with lunch, passing a request
 * code and a buildingId to preselect. initView builds the top bar, sets whether submit starts
 * enabled and attaches the adapter. loadData then fills dataList, marking the item whose
 * buildingId matches. Taps in the adapter go to setName, which moves the mark. The submit button
 * returns the current entity as "proBean".
 */
package cn.welverex.sbp.ui.home.patrol.temporary

import com.alibaba.android.arouter.facade.annotation.Route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.TemporaryProAdapter
import cn.welverex.sbp.bean.temporary.TeamporaryProEntity
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.projectListAwait
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.initSbpLayout

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_temporary_pro.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 巡检-临时巡检-选择项目
 */
@Route(path = "/sbp/TemporaryProActivity")
class TemporaryProActivity : MultipleStatusBaseAty() {

    /**
     * Falls back to "" when the extra is absent or the intent is null; an empty value means
     * nothing is preselected and submit starts disabled.
     */
    private val buildingId by lazy { intent?.getStringExtra("buildingId") ?: "" }
    private val sbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }

    /**
     * The adapter gets the preselected buildingId plus a callback that receives the tapped entity
     * and forwards it to setName.
     */
    private val adapter by lazy { TemporaryProAdapter(this, buildingId) { setName(it) } }
    /**
     * Holds the most recently loaded list; both loadData and setName change the boo flag on these
     * same objects.
     */
    private val dataList = arrayListOf<TeamporaryProEntity>()

    /**
     * The current selection sent back as "proBean"; it stays null if no item matches buildingId
     * and the user never taps one.
     */
    private var entity: TeamporaryProEntity? = null

    companion object {
        /**
         * Navigates with a request code, so the caller gets this screen's result through its
         * activity-result callback.
         */
        fun lunch(activity: Activity, code: Int, buildingId: String) {
            ARouterUtil.getARouter()
                .build("/sbp/TemporaryProActivity")
                .apply {
                    withString("buildingId", buildingId)
                }
                .navigation(activity, code)
        }
    }

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }

    override fun initView() {
        val context: Context = this
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.temporary_project)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, e.g. 540px on a 1080px screen, shown on one
        // line with an end ellipsis.
        titleView.maxWidth = getScreenWidth(context) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(context, R.color.c11))
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(context)
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(context, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // hidden right-side text slot of the top bar
        val rightText = QMUIAlphaTextView(context)
        rightText.setTextColor(ContextCompat.getColor(context, R.color.c11))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // A failure in the color lookup or in making the status bar translucent is only printed,
        // so the screen still opens.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)

        // Submit is enabled up front only when a buildingId was passed in; otherwise it stays
        // disabled until setName runs after a tap.
        if (buildingId.isEmpty()) {
            tvSubmit.setBtnEnable(false)
        } else {
            tvSubmit.setBtnEnable(true)
        }

        // The layout manager and adapter are attached inside the status layout's init callback,
        // not directly here.
        statusLayout.setInitView {
            rvData.layoutManager = LinearLayoutManager(this)
            rvData.adapter = adapter
        }
        tvSubmit.clickListener = View.OnClickListener {
            // Returns RESULT_OK with entity under "proBean" and closes the screen.
            Intent().apply {
                putExtra("proBean", entity)
                setResult(Activity.RESULT_OK, this)
                finish()
            }
        }

        statusLayout.showContent()
    }

    override fun loadData() {
        // Cancelling the previous job stops an older load from finishing later and overwriting a
        // newer one.
        loadJob?.cancel()
        loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            val requestResult = load()
            val data = requestResult.second
            // A false success flag or a null list shows the error state; an empty list shows the
            // empty state, and dataList is left unchanged in both cases.
            if (!requestResult.first || data == null) {
                rootView.showError()
                return@launch
            }
            if (data.isEmpty()) {
                rootView.showEmpty()
                return@launch
            }
            dataList.clear()
            // Each item's buildingId is compared as a string, e.g. extra "12" with items 7 and 12
            // marks only the second and makes it entity. If several items match, the last one
            // becomes entity.
            data.forEach {
                if (it.buildingId.toString() == buildingId) {
                    it.boo = true
                    entity = it
                    dataList.add(it)
                } else {
                    it.boo = false
                    dataList.add(it)
                }
            }
            rootView.showContent()
            adapter.refreshData(dataList)
        }
    }

    /**
     * Wraps projectListAwait, whose Pair holds a success flag and the possibly null project list.
     */
    private suspend fun load(): Pair<Boolean, List<TeamporaryProEntity>?> {
        return withContext(Dispatchers.Main.immediate) {
            sbpVm.projectListAwait(this@TemporaryProActivity, "")
        }
    }

    private fun setEntity() {
        if (buildingId.isNotEmpty()) {
            for (mEntity in dataList) {
                if (mEntity.buildingId.toString() == buildingId) {
                    entity = mEntity
                }
            }
        }
    }

    /**
     * The coroutine of the load currently running, kept so the next loadData can cancel it.
     */
    private var loadJob: Job? = null

    /**
     * Marks every item sharing the tapped item's buildingId and clears the rest, using a direct
     * comparison with no toString. The marks change the shared objects in place. It then passes a
     * new list to the adapter, stores the selection and enables submit.
     */
    private fun setName(teamporaryProEntity: TeamporaryProEntity) {
        // This local list shadows the dataList field, which is why the field is reached through
        // the qualified this.
        val dataList = arrayListOf<TeamporaryProEntity>()

        this@TemporaryProActivity.dataList.forEach {
            if (it.buildingId == teamporaryProEntity.buildingId) {
                it.boo = true
                dataList.add(it)
            } else {
                it.boo = false
                dataList.add(it)
            }
        }

        adapter.refreshData(dataList)
        entity = teamporaryProEntity
        tvSubmit.setBtnEnable(true)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the status layout after the base class has run its own teardown.
        if (statusLayout != null) {
            statusLayout?.destroy()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_temporary_pro
    }

}

/*
 * Shows a building's route list, lets the user pick one route, and hands the chosen route back to
 * the screen that opened it. `lunch` starts the screen with a request code and passes `buildingId`
 * and `routeId` extras. `initView` builds the top bar and binds the list, and `loadData` fetches
 * the routes through the view model and marks the preselected one. The adapter's tap callback
 * moves the selection through `setName`, and the submit button returns the selected `entity` with
 * `RESULT_OK`. `dataList` and `entity` hold the selection state shared by those steps.
 */
package cn.welverex.sbp.ui.home.patrol.temporary

import com.alibaba.android.arouter.facade.annotation.Route

import android.app.Activity
import android.content.Intent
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
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.TemporaryRotueAdapter
import cn.welverex.sbp.bean.temporary.TemporaryRouterEntity
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.routeListAwait
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.initSbpLayout

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_temporary_route.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/sbp/TemporaryRouteActivity")
class TemporaryRouteActivity : MultipleStatusBaseAty() {

    private val buildingId: String by lazy { this.intent?.getStringExtra("buildingId") ?: "" }
    private val routeId: String by lazy { this.intent?.getStringExtra("routeId") ?: "" }
    /**
     * Route returned on submit; stays null until `loadData` finds the passed-in route or the user
     * taps a row.
     */
    private var entity: TemporaryRouterEntity? = null
    /**
     * Kept so a repeated `loadData` can cancel the fetch still in flight.
     */
    private var loadJob: Job? = null
    private val sbpVm: SbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }

    private val adapter: TemporaryRotueAdapter by lazy {
        // The adapter receives the preselected `routeId`, and each tapped item is passed to
        // `setName`.
        TemporaryRotueAdapter(this, routeId) { teamporaryProEntity -> setName(teamporaryProEntity) }
    }

    /**
     * Rows shown in the list; each entry's `boo` flag marks whether it is the selected route.
     */
    private val dataList = mutableListOf<TemporaryRouterEntity>()

    companion object {
        // Uses `navigation` with a request code, so the chosen route comes back through the
        // caller's activity result; the extra keys must match the ones read by the lazy fields
        // above.
        fun lunch(activity: Activity, code: Int, buildingId: String, routeId: String) {
            ARouterUtil.getARouter()
                .build("/sbp/TemporaryRouteActivity")
                .withString("buildingId", buildingId)
                .withString("routeId", routeId)
                .navigation(activity, code)
        }
    }

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }

    override fun getLayoutRes(): Int = R.layout.activity_temporary_route

    override fun loadData() {
        // Cancelling first stops an older load from writing `dataList` after a newer one.
        loadJob?.cancel()
        // `Main.immediate` runs the block on the main thread without a re-dispatch when already
        // there, because it updates views directly.
        loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            val result = load()
            val success = result.first
            val list = result.second
            // The pair holds a success flag and the list; the content is shown only when both
            // succeed, and anything else shows the error state.
            if (success && list != null) {
                if (list.isEmpty()) {
                    rootView.showEmpty()
                } else {
                    // Clearing first keeps a reload from appending duplicate rows.
                    dataList.clear()
                    list.forEach {
                        // `routeId` is compared through `toString()` against the String extra, so
                        // an entity whose id prints as "12" matches extra "12". Only matches are
                        // flagged, and if nothing matches, `entity` keeps its earlier value.
                        if (it.routeId.toString() == routeId) {
                            it.boo = true
                            dataList.add(it)
                            entity = it
                        } else {
                            it.boo = false
                            dataList.add(it)
                        }
                    }
                    rootView.showContent()
                    adapter.refreshData(dataList)
                }
            } else {
                rootView.showError()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The destroy call runs only when the status layout is present.
        if (findViewById<MultipleStatusLayout>(R.id.statusLayout) != null) {
            findViewById<MultipleStatusLayout>(R.id.statusLayout).destroy()
        }
    }

    override fun initView() {
        // Title bar: centered title, back button on the left, hidden text button on the right
        val titleLayout = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val topTitle = TextView(this)
        topTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        topTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        topTitle.text = getString(R.string.temporary_route)

        topTitle.visibility = View.VISIBLE
        // Caps the title at half the screen width with an end ellipsis; on a 1080 px screen that
        // is 540 px.
        topTitle.maxWidth = getScreenWidth(this) / 2
        topTitle.ellipsize = TextUtils.TruncateAt.END
        topTitle.maxLines = 1
        topTitle.setTextColor(ContextCompat.getColor(this, R.color.c11))
        titleLayout.setCenterView(topTitle)
        val topLeftIv = QMUIAlphaImageButton(this)
        // A 40 dp square with 10 dp padding on every side leaves a 20 dp image area.
        val leftParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL)
        topLeftIv.layoutParams = leftParams
        topLeftIv.scaleType = ImageView.ScaleType.FIT_XY
        topLeftIv.setImageResource(R.mipmap.navigation_back_white)
        topLeftIv.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        topLeftIv.setPadding(padding, padding, padding, padding)
        titleLayout.addLeftView(topLeftIv, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, R.color.c11))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleLayout.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If the color lookup or the translucent status bar call throws, the exception is only
        // printed and setup continues.
        try {
            titleLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(topLeftIv, topTitle, rightText, titleLayout)
        // Submit starts enabled only when a route was preselected; otherwise `setName` enables it
        // after the first tap.
        if (routeId.isNullOrEmpty()) {
            findViewById<SbpBottomButton>(R.id.tvSubmit).setBtnEnable(false)
        } else {
            findViewById<SbpBottomButton>(R.id.tvSubmit).setBtnEnable(true)
        }
        // The RecyclerView gets its layout manager and lazily built adapter inside the status
        // layout's init block.
        statusLayout.setInitView {
            rvData.layoutManager = LinearLayoutManager(this)
            rvData.adapter = adapter
        }
        tvSubmit.clickListener = View.OnClickListener {
            var intent = Intent()
            // The caller reads the selected route under the "proBean" key.
            intent.putExtra("proBean", entity)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        statusLayout.showContent()
    }


    /**
     * Suspends until `routeListAwait` produces the success flag and route list for `buildingId`.
     */
    private suspend fun load(): Pair<Boolean, List<TemporaryRouterEntity>?> {
        return withContext(Dispatchers.Main.immediate) {
            sbpVm.routeListAwait(this@TemporaryRouteActivity, buildingId)
        }
    }

    /**
     * Rebuilds a new list from the same objects and sets `boo` true only for the tapped route's
     * id. For example, tapping id 7 in [5, 7, 9] gives flags false, true, false. Unlike
     * `loadData`, this compares `routeId` values directly.
     */
    private fun setName(teamporaryProEntity: TemporaryRouterEntity) {
        val list = mutableListOf<TemporaryRouterEntity>()
        dataList.forEach {
            if (it.routeId == teamporaryProEntity.routeId) {
                it.boo = true
                list.add(it)
            } else {
                it.boo = false
                list.add(it)
            }
        }
        adapter.refreshData(list)
        entity = teamporaryProEntity
        // Once any row has been tapped, a selection exists, so submit is always enabled from here
        // on.
        tvSubmit.setBtnEnable(true)
    }
}

/*
 * Lists the projects the user can switch to and makes a chosen one the current project. loadData
 * asks SbpVm for the projects and shows an empty, error or content state on rootView, handing the
 * list to the adapter. A tapped row comes back from the adapter to switchProject. switchProject
 * shows a dialog the user can't cancel, and on success stores the new id and name in Config and
 * reloads. initView builds the top bar and attaches the list to the same adapter.
 */
package cn.welverex.sbp.ui.mine

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.SwitchProjectAdapter
import cn.welverex.sbp.bean.SbpProject
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.SbpVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.sbp_activity_switch_project.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/sbp/SwitchProjectAty")
class SwitchProjectAty : MultipleStatusBaseAty() {
    /**
     * Created lazily on first use and scoped to this activity, so loadData and switchProject share
     * one SbpVm.
     */
    private val sbpVm: SbpVm by lazy { ViewModelProviders.of(this)[SbpVm::class.java] }
    /**
     * Cancelling is turned off so the dialog stays up until the switch request reports Success or
     * Failure.
     */
    private val switchDialog: LoadingDialog by lazy {
        LoadingDialog(this, "正在切换项目").apply {
            setCancel(false)
        }
    }

    /**
     * Each project tapped in the list is passed to switchProject.
     */
    private val adapter: SwitchProjectAdapter by lazy {
        SwitchProjectAdapter(this) { switchProject(it) }
    }


    override fun getLayoutRes() = R.layout.sbp_activity_switch_project

    override fun loadData() {
        // States other than Success and Failure, such as an in-progress state, change nothing on
        // screen.
        sbpVm.fetchProjects().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    it.data.let {
                        // A null or empty list shows the empty view and leaves the observer early,
                        // so the adapter keeps whatever rows it already had.
                        if (it.isNullOrEmpty()) {
                            rootView.showEmpty()
                            return@Observer
                        }
                        rootView.showContent()
                        adapter.refreshData(it)
                    }
                }
                ResourceState.Failure -> {
                    rootView.showError()
                }
                else -> {
                }
            }
        })
    }

    override fun initView() {
        titleBar.run {

            val mCenterTv = TextView(this@SwitchProjectAty).apply {
                textSize = 18F
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                text = getString(R.string.sbp_my_project)
                visibility = View.VISIBLE
                // The title can use at most half the screen width, e.g. 540px on a 1080px screen,
                // and longer text is cut with an ellipsis on one line.
                maxWidth = getScreenWidth(this@SwitchProjectAty) / 2
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
                setTextColor(ContextCompat.getColor(this@SwitchProjectAty, R.color.c11))
            }
            setCenterView(mCenterTv)

            // The back button is 40dp square, and with 10dp padding on each side 20dp is left for
            // the icon, which FIT_XY stretches to fill.
            var params =
                    RelativeLayout.LayoutParams(dp2px(this@SwitchProjectAty, 40), dp2px(this@SwitchProjectAty, 40))
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            val backButton = QMUIAlphaImageButton(this@SwitchProjectAty).apply {
                layoutParams = params
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(R.mipmap.navigation_back_white)
                setOnClickListener { finish() }
                dp2px(this@SwitchProjectAty, 10).let {
                    setPadding(it, it, it, it)
                }
            }
            addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

            var mRightTv: QMUIAlphaTextView = QMUIAlphaTextView(this@SwitchProjectAty)
            mRightTv.setTextColor(ContextCompat.getColor(this@SwitchProjectAty, cn.welverex.lzm.common.R.color.c1))
            mRightTv.text = ""
            // The right text view is added empty and hidden under the common right-text id, so
            // QMUITopBarWrapper still gets all three views.
            mRightTv.visibility = View.GONE
            mRightTv.setPadding(QMUIDisplayHelper.dp2px(this@SwitchProjectAty, 20), 0, QMUIDisplayHelper.dp2px(this@SwitchProjectAty, 15), 0)
            params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            mRightTv.gravity = Gravity.CENTER_VERTICAL
            addRightView(mRightTv, cn.welverex.lzm.common.R.id.top_bar_right_text, params)
            mRightTv.setOnClickListener({

            })
            // The top bar and the translucent status bar both use color c1, and if this throws the
            // error is printed and setup goes on.
            try {
                setBackgroundColor(ContextCompat.getColor(this@SwitchProjectAty,
                        R.color.c1))
                QMUIStatusBarHelper.translucent(this@SwitchProjectAty,
                        ContextCompat.getColor(this@SwitchProjectAty,
                                R.color.c1))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarDarkMode(this@SwitchProjectAty)
            QMUITopBarWrapper(backButton, mCenterTv, mRightTv, this)
        }
        rvData.run {
            layoutManager = LinearLayoutManager(this@SwitchProjectAty)
            // Adds a vertical divider between rows.
            rvData.addItemDecoration(DividerItemDecoration(this@SwitchProjectAty, DividerItemDecoration.VERTICAL))
            // Qualified because inside run a bare adapter would mean the RecyclerView's own
            // property.
            adapter = this@SwitchProjectAty.adapter
        }
    }

    fun switchProject(project: SbpProject) {
        // Choosing the project that is already current does nothing: no dialog and no request.
        if (project.projectId == Config.lastProjectId) {
            return
        }
        switchDialog.show()
        // A new observer is attached for each switch.
        sbpVm.switchProject(project.projectId).observe(this, Observer {
            when (it.state) {
                ResourceState.Failure -> {
                    // On failure only the dialog closes; Config keeps the previous project.
                    switchDialog.close()
                }
                ResourceState.Success -> {
                    // Config is updated only after the switch succeeds, and before rootView
                    // reloads the data.
                    Config.lastProjectId = project.projectId
                    Config.lastProjectName = project.projectName
                    switchDialog.close()
                    rootView.reLoadData(true, false)

                }
                else -> {
                }
            }
        })
    }

    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/SwitchProjectAty")
        }
    }
}

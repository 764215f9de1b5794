/*
 * Loads supervision info for one ticket, shows its matter text and a grid of related users, and
 * submits a supervision request with the typed text. loadData stores the result in bean, which
 * refreshData renders and submit later reads for its count. A failed or empty load posts a
 * detail-refresh event and shows the error state. The user grid opens and closes by animating
 * aniView's aniHeight together with an arrow rotation, tracked by isUserOpen and userAni. lunch
 * opens the screen by route path with the ticket number as an extra.
 */
package cn.welverex.sbp.ui.home.order

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.unDisplayViewSize
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.SuperviseInfoBean
import cn.welverex.sbp.bean.home.order.covert
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.ui.widget.OrderTraceMemberAdapter
import cn.welverex.sbp.ui.widget.withEditText
import cn.welverex.sbp.utils.HeightAni
import cn.welverex.sbp.utils.initSbpBar
import cn.welverex.sbp.utils.result

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.sbp_activity_supervise.*

import org.greenrobot.eventbus.EventBus

@Route(path = "/sbp/SuperviseAty")
class SuperviseAty : MultipleStatusBaseAty() {
    private val sbpVm by lazy { Config.createSbpVm(this) }
    private val loadDialog by lazy {
        LoadingDialog(this, "提交数据中，请稍后").apply {
            setCancel(false)
        }
    }
    /**
     * Falls back to an empty string when the extra is missing; the same value is used for both
     * loading and submitting.
     */
    private val ticketSn by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }
    /**
     * Built on first use in refreshData; the apply block also gives rvUser a six-column grid
     * layout and attaches this adapter, so that first access is what wires up the list.
     */
    private val memberAdapter by lazy {
        OrderTraceMemberAdapter(this).apply {
            rvUser.layoutManager = GridLayoutManager(this@SuperviseAty, 6)
            rvUser.overScrollMode = View.OVER_SCROLL_NEVER
            rvUser.adapter = this
        }
    }
    private val aniView by lazy { HeightAni(rvUser) }
    /**
     * Element [1] of the measured size is taken once, on first open, and reused as the expanded
     * target height; later content changes do not update it.
     */
    private val rvHeight by lazy { rvUser.unDisplayViewSize()[1] }
    private var isUserOpen = false
    /**
     * Kept so that a new toggle or onDestroy can cancel an animation still running.
     */
    private var userAni: AnimatorSet? = null
    private var bean: SuperviseInfoBean? = null
    override fun getLayoutRes(): Int {
        return R.layout.sbp_activity_supervise
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the toggle animation so its listeners do not run after the screen is destroyed.
        userAni?.cancel()
    }

    override fun loadData() {
        sbpVm.superviseInfo(ticketSn).observe(this) {
            when (it.state) {
                ResourceState.Success -> {
                    // A success with null data is handled like a failure: the detail screen is
                    // told to refresh and the error view is shown.
                    if (it.data == null) {
                        EventBus.getDefault().post("sbp_order_detail_refresh")
                        rootView.showError(true)
                    } else {
                        rootView.showContent()
                        bean = it.data
                        refreshData()
                    }
                }
                ResourceState.Failure -> {
                    EventBus.getDefault().post("sbp_order_detail_refresh")
                    rootView.showError()
                }
                else -> {
                }
            }
        }
    }

    override fun initView() {
        //设置状态栏和标题栏
        initSbpBar(titleBar, R.string.sbp_supervise)
        findViewById<QMUIAlphaTextView>(R.id.tvUser).setOnClickListener {
            openUser(!isUserOpen)
        }
        btnBottom.withEditText(viewEdit)
        ivMember.setSvgImage(R.drawable.svg_down_more, R.color.c6)
        btnBottom.setClickListener {
            submit()
        }
        // Starts hidden, to match the initial isUserOpen value of false.
        rvUser.visibility = View.GONE
    }

    private fun refreshData() {
        tvLevel.text = bean?.superviseMatter ?: ""
        // Shows the user count with the "人" suffix, or 0 when the list is null.
        findViewById<QMUIAlphaTextView>(R.id.tvUser).text = "${bean?.feignUserInfos?.size ?: 0}人"
        memberAdapter.refreshData(bean?.feignUserInfos.covert())
    }

    private fun openUser(toOpen: Boolean) {
        // Cancels any running toggle first so two animators never set the height at once; a close
        // then starts from the current aniHeight, so a half-open grid collapses from where it
        // stopped.
        userAni?.cancel()
        isUserOpen = toOpen
        val fromH = if (toOpen) 0 else aniView.aniHeight
        val toH = if (toOpen) rvHeight else 0
        val heightAnimator = ObjectAnimator.ofInt(aniView, "aniHeight", fromH, toH).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    rvUser.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Only closing hides the list; an open leaves it visible at the full measured
                    // height.
                    if (!toOpen)
                        rvUser.visibility = View.GONE
                }
            })
        }
        // Opening turns the arrow from 0 to 180 degrees and closing from 180 to 360, so each
        // toggle makes a half turn in the same direction, and 360 looks the same as 0.
        val fromR = if (toOpen) 0f else 180f
        val toR = if (!toOpen) 360f else 180f
        val arrowAnimator =
            ObjectAnimator.ofFloat(findViewById<QMUIAlphaImageButton>(R.id.ivMember), "rotation", fromR, toR)
        userAni = AnimatorSet().apply {
            play(heightAnimator).with(arrowAnimator)
            // This duration on the set applies to both the height and the arrow animators.
            duration = 300
        }.also { it.start() }
    }

    private fun submit() {
        loadDialog.show()
        // Sends the ticket, the typed text and the loaded bean's count, or 0 if no info has loaded
        // yet.
        sbpVm.supervise(ticketSn, inputText, bean?.count ?: 0).observe(this) {
            when (it.state) {
                ResourceState.Success -> {
                    loadDialog.close()
                    val ctx = this
                    // result() decides success from the returned data; false shows a retry toast.
                    if (!it.data.result()) {
                        toast("数据出错，请稍后重试")
                    } else {
                        TipManager.showQMUIDialog(
                            ctx, "督办成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L
                        ).setOnDismissListener {
                            // Skips navigation if the activity is already finishing when the tip
                            // dialog is dismissed.
                            if (ctx.isFinishing)
                                return@setOnDismissListener
                            SbpOrderDetailAty.lunch(this, "", "", true)
                        }
                    }
                }
                ResourceState.Failure -> {
                    // On failure only the loading dialog is closed; no message is shown here.
                    loadDialog.close()
                }
                else -> {
                }
            }
        }
    }

    private val inputText: String
        get() {
            return viewEdit.inputText
        }

    companion object {
        fun lunch(context: Context, ticketSn: String) {
            ARouterUtil.getARouter().build("/sbp/SuperviseAty").apply {
                withString("ticket_sn_key", ticketSn)
                navigation(context)
            }
        }
    }
}

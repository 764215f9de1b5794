/*
 * Supplies a pull-to-refresh header for SmartRefreshLayout that shows a status text above a
 * frame-by-frame animation. The view is inflated once during construction, and the animation
 * frames are loaded from a resource array. The layout drives the header through onStateChanged.
 * That method swaps the status text and vibrates when the pull crosses the release point. It also
 * starts the animation once the header is released and rewinds it when the header returns to rest.
 * onFinish then writes the success or failure text.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.welverex.lzm.common.R

import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class LzmRefreshHeader constructor(private val context: Context) : RefreshHeader {

    private lateinit var rlRoot :RelativeLayout
    private lateinit var tvStatus :TextView
    private lateinit var ivAnim : ImageView
    private lateinit var animationDrawable: AnimationDrawable



    /**
     * This must stay above the init block, because Kotlin runs initializers in textual order and
     * initView would otherwise find the inflater still null.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    init {
        initView()
    }

    private fun initView() {
        // The layout is inflated without a parent, so the returned view is the layout root itself,
        // and the cast fails if that root is not a RelativeLayout.
        rlRoot = inflater.inflate(R.layout.lzm_refresh_header, null) as RelativeLayout
        tvStatus = rlRoot.findViewById(R.id.tvStatus)
        ivAnim = rlRoot.findViewById(R.id.iv_anim)
        animationDrawable = AnimationDrawable()

        getRes().forEach {
            // Each frame is shown for 17 ms, and frames play in the order they appear in the
            // resource array.
            animationDrawable.addFrame(context.getDrawable(it)!!,17)
        }
        ivAnim.setImageDrawable(animationDrawable)
    }

    override fun getView(): View {
        return rlRoot
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        if (success) {
            tvStatus.text = "刷新成功"
        } else {
            tvStatus.text = "刷新失败"
        }
        // This is the delay in milliseconds before the layout closes the header, which keeps the
        // result text visible for that long.
        return 800
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        when (newState) {

            RefreshState.ReleaseToRefresh -> {
                // FLAG_IGNORE_GLOBAL_SETTING makes the vibration play even when haptic feedback is
                // turned off in the system settings.
                tvStatus.performHapticFeedback(
                    HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
                tvStatus.text = "释放开始刷新"

            }

            RefreshState.Refreshing -> {
                tvStatus.text = "正在刷新"

            }
            RefreshState.PullDownToRefresh -> {
                tvStatus.text = "继续下拉刷新"
            }
            RefreshState.RefreshFinish -> {
                tvStatus.text ="刷新完成"
            }
            RefreshState.RefreshReleased -> {
                animationDrawable.start()
            }
            RefreshState.None->{
                // Selecting frame 0 before stopping means the next pull starts from the first
                // frame instead of wherever the animation halted.
                animationDrawable.selectDrawable(0)
                animationDrawable.stop()

            }
            else -> {
            }

        }
    }
    private fun getRes():IntArray {
        val typedArray = context.resources.obtainTypedArray(R.array.refresh_header_animation)
        // An entry that is not a resource reference yields -1. The IDs are copied out first so the
        // TypedArray can be recycled immediately.
        val result = IntArray(typedArray.length()) { typedArray.getResourceId(it, -1)}
        typedArray.recycle()
        return result
    }

}

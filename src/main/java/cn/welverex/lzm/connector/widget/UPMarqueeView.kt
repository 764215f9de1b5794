/*
 * Cycles its child views as a marquee, flipping every 3000 ms with in and out animations loaded
 * from anim resources during construction. Both setViews forms replace all children with the given
 * views and then start or stop automatic flipping: the one-argument form flips only when there is
 * more than one view, the other only when titleSize exceeds 2.
 */
package cn.welverex.lzm.connector.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ViewFlipper
import cn.welverex.lzm.connector.R

/**
 * 上下滚动的公告栏
 *
 * 这是个继承ViewFlipper的自定义组件
 * 这个组件要使用只需为其填上View容器即可,如果垂直滚动的就传入水平的容器,反之亦然
 * ViewFlipper设置切换View的方法可以通过切换View的可见和不可见;也可以从子View中拿下,再加入
 * 这边传入的直接就是容器,那就直接把容器依次放入
 */

class UPMarqueeView @JvmOverloads constructor(context: Context,attrs: AttributeSet) : ViewFlipper(context,attrs) {
    /**
     * 上下文对象
     */
    private lateinit var mContext: Context
    /**
     * 滚动时间
     */
    private val interval = 3000
    /**
     * 动画持续的时间
     */
    private val animDuration = 500
    /**
     * 是否为动画设置了时长
     */
    private var isSetAnimDuration = false

    init {
        init(context,attrs, 0)
    }

    /**
     * 初始化控件
     *
     * @param context  上下文
     * @param attrs    参数
     * @param defStyle Style
     */
    private fun init(context: Context, attrs: AttributeSet, defStyle: Int) {
        mContext = context
        //设置滚动时间
        flipInterval = interval
        //加载动画
        var `in` = AnimationUtils.loadAnimation(mContext, R.anim.anim_marquee_in)
        if (isSetAnimDuration)
            `in`.duration = animDuration.toLong()
        //设置应用到此视图中的动画的动画
        inAnimation = `in`
        var out = AnimationUtils.loadAnimation(mContext, R.anim.anim_marquee_out)
        if (isSetAnimDuration)
            out.duration = animDuration.toLong()
        outAnimation = out
    }

    /**
     * 设置要滚动的内容，注意不要使用过于复杂的布局，尽量放一个TextView最好
     * 如果只有一个就不滚动了,如果没有就什么也不走
     *
     * @param views
     */
    fun setViews(views: List<View>?) {
        // A null or empty list returns early, leaving the current children and flipping state
        // untouched.
        if (views == null || views.size == 0) return
        //移除之前的子项
        removeAllViews()

        //然后添加新的子项
        val size = views.size
        for (i in 0 until size) {
            // 先将要显示的View从其容器中移除
            val parent = views[i].parent
            // A view that already has a parent cannot be added again, so the old parent is emptied
            // first, which also drops any other children it held.
            if (parent != null) {
                (parent as ViewGroup).removeAllViews()
            }
            // 添加
            addView(views[i])
        }
        // 如果只有一个则不滚动
        if (views.size == 1) {
            stopFlipping()
        } else {
            startFlipping()
        }
    }

    /**
     * 设置要滚动的内容，注意不要使用过于复杂的布局，尽量放一个TextView最好
     * 如果标题数量不超过两个就不滚动了,如果没有就什么也不走
     * @param views
     */
    fun setViews(views: List<View>?, titleSize: Int) {
        // Same early return and re-parenting as above; only the flipping rule differs.
        if(views==null||views.size==0) return
        //移除之前的子项
        removeAllViews()
        //然后添加新的子项
        for (i in views.indices) {
            // 先将要显示的View从其容器中移除
            (views[i].parent as ViewGroup?)?.removeAllViews()
            // 添加
            addView(views[i])
        }
        // Flipping depends on titleSize, not on the number of views, so e.g. three views with
        // titleSize 2 stay still.
        if (titleSize <= 2) {
            stopFlipping()
        } else {
            startFlipping()
        }
    }
}

/*
 * Shows an animated drop-down list of previously logged-in users, with each row displaying a phone
 * number, and the view starts hidden at zero height. show() reloads rows from UserDbUtil and, if
 * there are any, animates the layout height from its current value to maxHeight through HeightAni,
 * making the view visible when the animation starts. hide() animates the height back to 0 and sets
 * GONE when that animation ends. Both share the showing flag and the stored animator, so a new
 * animation cancels the running one. Tapping a row passes its LoginedUser to listener.
 */
package cn.welverex.lzm.user.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.LoginedUser
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 登录历史记录显示框
 * 弹出，消失时自带动画效果
 *
 * Notice：自身默认隐藏，需调用show方法显示
 */
internal class LoginHistoryView(context: Context, attr: AttributeSet?) : RecyclerView(context, attr) {
    companion object {
        /**
         * Length in milliseconds of both the expand and the collapse animation.
         */
        private const val ANI_DURATION = 100L
    }

    /**   动画   */
    private var animator: Animator? = null
    /**   点击条目回调函数   */
    var listener: ((LoginedUser) -> Unit)? = null
    /**   自身是否显示   */
    private var showing = false
    /**   展开后的最大高度  */
    private val maxHeight: Int = dp2px(context, 170)
    /**   高度控制器  */
    private val aniHeight: HeightAni = HeightAni(this)

    /**  数据适配器   */
    private val myAdapter: MyAdapter by lazy {
        // Built on first access, so the layout manager, divider and adapter are attached to the
        // RecyclerView only then; the listener value read at this moment is the one handed to
        // every row holder.
        MyAdapter(context, listener).also {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = it
        }
    }

    init {
        // Height starts at 0 so the first show() expands from nothing; HeightAni later rewrites
        // this height.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)

        val padding = dp2px(context, 15)
        setPadding(padding, 0, padding, 0)

        visibility = GONE

        if (!AppUtils.isDebug()) {
            hide()
        } else {
            // In debug builds the stored users are queried off the main thread and the adapter is
            // filled on Main; an empty or null result goes to hide() instead.
            GlobalScope.launch {
                UserDbUtil.queryLoginUsers()?.run {
                    if (isEmpty()) {
                        launch(Dispatchers.Main.immediate) { hide() }
                    } else {
                        launch(Dispatchers.Main.immediate) {
                            myAdapter.refreshData(this@run)
                        }
                    }
                } ?: launch(Dispatchers.Main.immediate) { hide() }
            }
        }
    }

    /**   显示自身   */
    fun show() {
        // A visible view is already expanded or expanding, so the data is not reloaded.
        if (visibility == View.VISIBLE) return

        val data = UserDbUtil.queryLoginUsers()
        if (data.isNullOrEmpty()) {
            visibility = GONE
            return
        }
        myAdapter.refreshData(data)

        // showing is set once an expand animation starts; in that case the rows are refreshed but
        // no second animation is started.
        if (showing) return

        animator?.cancel()

        // Starts from the current measured height, so an expand that interrupts a collapse resumes
        // from the partial height, e.g. from 60 px up to maxHeight.
        val animator = ObjectAnimator.ofInt(aniHeight, "aniHeight", height, maxHeight)
        animator.duration = ANI_DURATION
        animator.interpolator = AccelerateInterpolator()

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                // Made visible at the start rather than the end so the growing height is actually
                // drawn.
                visibility = View.VISIBLE
                showing = true
            }
        })

        animator.start()
        this.animator = animator
    }

    /**   隐藏自身   */
    fun hide() {
        if (visibility == View.GONE) return

        if (!showing) return

        animator?.cancel()

        // Ends at 0; GONE is set only when the animation ends, so the shrinking rows stay drawn
        // while they collapse.
        val animator = ObjectAnimator.ofInt(aniHeight, "aniHeight", height, 0)
        animator.duration = ANI_DURATION
        animator.interpolator = AccelerateInterpolator()

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                this@LoginHistoryView.visibility = View.GONE
                showing = false
            }
        })

        animator.start()
        this.animator = animator
    }

    /**   高度控制器     */
    private class HeightAni(private val view: View) {
        var aniHeight: Int
            set(value) {
                // ObjectAnimator reaches this setter through the property name "aniHeight";
                // assigning layoutParams back is what makes the view lay out again at the new
                // height.
                val lp = view.layoutParams
                lp.height = value
                view.layoutParams = lp
            }
            get() {
                return view.layoutParams.height
            }
    }

    /**   数据适配器   */
    private class MyAdapter(private val context: Context, private val listener: ((LoginedUser) -> Unit)? = null) : Adapter<MyAdapter.MyViewHolder>() {
        private val dataList = mutableListOf<LoginedUser>()
        private val padding = dp2px(context, 13)
        private val textColor = ContextCompat.getColor(context, R.color.c4)

        fun refreshData(list: List<LoginedUser>) {
            // List equality compares elements, so identical content skips the full rebind;
            // otherwise the elements are copied into dataList, so later changes to the caller's
            // list don't reach the adapter.
            if (list != dataList) {
                dataList.clear()
                dataList.addAll(list)
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val textView = QMUIAlphaTextView(context)
            // Rows are built in code as full-width views with 13dp padding and centred 15sp text.
            textView.layoutParams = RecyclerView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            textView.gravity = Gravity.CENTER
            textView.setPadding(padding, padding, padding, padding)
            textView.setTextColor(textColor)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.toFloat())
            return MyViewHolder(textView, listener)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.bind(dataList[position])
        }

        class MyViewHolder(private val textView: TextView, listener: ((LoginedUser) -> Unit)?) : ViewHolder(textView) {
            /**
             * Holds the currently bound user, so the single click listener set in init reports
             * whichever row the holder shows after recycling.
             */
            private var user: LoginedUser? = null

            init {
                textView.setOnClickListener { user?.apply { listener?.invoke(this) } }
            }

            fun bind(user: LoginedUser) {
                this.user = user
                textView.text = user.phone
            }
        }
    }
}

/*
 * Null-tolerant helpers for common view chores. They cover visibility, text and spans, soft
 * keyboard, ListView sizing, bitmap release, screen metrics, order-status labels and click
 * throttling. Most methods return quietly on a null view or empty text instead of throwing. The
 * two-argument setTextView and setTextDate route through the three-argument setTextView, and
 * setTextOrderStatus uses it as well. Both isFastClick overloads share one timing rule through a
 * caller-owned FastClickValue.
 */
package cn.welverex.lzm.common.util

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.welverex.lzm.common.data.bean.FastClickValue
import java.text.SimpleDateFormat
import java.util.Date

/**
 * View 工具类
 */
object ViewUtil {

    /**
     * 显示/隐藏
     */
    fun visibility(view: View?, visible: Boolean) {
        if (view == null) {
            return
        }
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置文字
     */
    fun setTextView(textView: TextView?, text: CharSequence?) {
        setTextView(textView, text, null)
    }

    /**
     * 设置时间
     */
    fun setTextDate(textView: TextView?, time: Long) {
        val date = Date(time)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        setTextView(textView, format.format(date), null)
    }

    /**
     * 设置文字，如果字符为空就隐藏
     */
    fun setTextView(textView: TextView?, text: CharSequence?, parent: View?) {
        if (textView == null) {
            return
        }

        // Null and "" both count as empty here. The text is cleared rather than left stale, and
        // the optional parent container is hidden with GONE so it takes no layout space.
        if (TextUtils.isEmpty(text)) {
            textView.text = ""
            if (parent != null) {
                parent!!.visibility = View.GONE
            }
        } else {
            textView.text = text
            if (parent != null) {
                parent!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 关闭软键盘
     */
    fun closeKeyboard(v: View) {
        // A window token is passed so the keyboard closes for the window this view is attached to,
        // whichever view holds focus.
        val manager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager?.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * 显示系统软键盘
     */
    fun showSystemKeyboard(v: View) {
        val manager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (manager != null) {
            // Focus is taken before showSoftInput because the input method attaches to the focused
            // view.
            v.isFocusable = true
            v.requestFocus()
            manager.showSoftInput(v, InputMethodManager.SHOW_FORCED)
        }
    }

    /**
     * 根据子项设置ListView的高度
     */
    fun setListViewHeightBasedOnChildren(listView: ListView?) {
        if (listView == null) {
            return
        }
        val listAdapter = listView.adapter ?: return
        var totalHeight = 0
        for (i in 0 until listAdapter.count) {
            // Each row is built fresh with a null convertView, so every item is inflated once just
            // to be measured. measure(0, 0) passes UNSPECIFIED specs, so each row reports its
            // natural height.
            val listItem = listAdapter.getView(i, null, listView)
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }
        val params = listView.layoutParams
        // Dividers sit only between rows. For example, 3 rows of 100px with 2px dividers give 300
        // + 2*2 = 304. An empty adapter gives a height of 0.
        params.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1).coerceAtLeast(0)
        listView.layoutParams = params
    }

    /**
     * TextView 设置不同大小的字体（sp）
     */
    fun setTextSizeSpan(textView: TextView?, text: String, firstSize: Int, secondSize: Int, firstStart: Int, firstEnd: Int, secondStart: Int, secondEnd: Int) {
        if (textView == null) {
            return
        }

        if (TextUtils.isEmpty(text)) {
            return
        }

        val length = text.length
        // Any index outside 0..length makes the method return without touching the TextView, so
        // earlier text stays.
        if (firstStart < 0 || firstStart > length || secondStart < 0 || secondStart > length
                || firstEnd < 0 || firstEnd > length || secondEnd < 0 || secondEnd > length) {
            return
        }
        // The sp sizes are turned into pixels with the system display metrics. With a scaled
        // density of 2.0, for example, 16sp becomes a 32px AbsoluteSizeSpan.
        val dm = Resources.getSystem().displayMetrics

        val ss = SpannableString(text)
        ss.setSpan(AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, firstSize.toFloat(), dm).toInt()), firstStart, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, secondSize.toFloat(), dm).toInt()), secondStart, secondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView!!.text = ss
    }

    /**
     * TextView 部分字体设置颜色
     */
    fun setTextColorSpan(textView: TextView?, text: String, defaultColor: Int, specialColor: Int, start: Int, end: Int) {
        if (textView == null) {
            return
        }
        if (TextUtils.isEmpty(text)) {
            return
        }
        val length = text.length
        if (start < 0 || start > length || end < 0 || end > length) {
            return
        }

        val ss = SpannableString(text)
        // The default colour is set on the whole TextView, and only the start..end range is then
        // overridden by the span.
        textView!!.setTextColor(defaultColor)
        ss.setSpan(ForegroundColorSpan(specialColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView!!.text = ss
    }



    /**
     * 释放资源
     */
    fun releaseImageViewResource(targetView: View?) {
        if (targetView == null) {
            return
        }
        // An ImageView's bitmap is recycled only when its drawable is a BitmapDrawable that is not
        // already recycled. A ViewGroup is walked recursively, so nested images at any depth are
        // reached.
        if (targetView is ImageView) {
            val drawable = targetView!!.drawable
            if (drawable != null && drawable is BitmapDrawable) {
                val bitmap = drawable!!.bitmap
                if (bitmap != null && !bitmap!!.isRecycled) {
                    bitmap!!.recycle()
                }
            }
        } else if (targetView is ViewGroup) {
            val stepAttachedView = targetView
            val count = stepAttachedView.childCount
            for (i in 0..count - 1) {
                val view = stepAttachedView.getChildAt(i)
                releaseImageViewResource(view)
            }
        }
    }

    fun showView(view: View?, visible: Boolean) {
        if (view == null) {
            return
        }
        view!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * This is the same as showView, except a hidden view becomes INVISIBLE and keeps its layout
     * space instead of collapsing.
     */
    fun showView2(view: View?, visible: Boolean) {
        if (view == null) {
            return
        }
        view!!.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun showView(view: View?, visible: Boolean, animId: Int) {
        if (view == null) {
            return
        }

        // When showing, the view is made visible before the animation starts so the animation can
        // be seen. clearAnimation cancels any running animation first.
        if (visible) {
            view!!.visibility = View.VISIBLE
        }
        view!!.clearAnimation()
        view!!.startAnimation(AnimationUtils.loadAnimation(view.context, animId))
        if (!visible) {
            view!!.visibility = View.GONE
        }
    }

    /**
     * 获取屏幕宽度
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * 获取屏幕高度
     */
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * 获取状态栏的高度
     */
    fun getStateBarHeight(context: Context): Int {
        var result = 0
        // The status bar height is looked up by name from the platform's own dimen resources. If
        // the identifier is not found (0), the method returns 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * 设置 TextView text 订单状态
     */
    fun setTextOrderStatus(textView: TextView?, status: Int){
        // Codes 1 to 6 map to labels. Any other status leaves the TextView's text unchanged.
        when(status){
            1 -> setTextView(textView,"待付款", null)
            2 -> setTextView(textView,"待接单", null)
            3 -> setTextView(textView,"待发货", null)
            4 -> setTextView(textView,"待收货", null)
            5 -> setTextView(textView,"已完成", null)
            6 -> setTextView(textView,"已取消", null)
        }
    }

    private const val MIN_DELAY_TIME = 2000  // 两次点击间隔不能少于2000ms
    /**
     * 判断是否存在快速点击, 默认 两次点击间隔
     */
    fun isFastClick(fastClickValue: FastClickValue?): Boolean {
        // The default overload uses the 2000ms MIN_DELAY_TIME.
        return isFastClick(fastClickValue!!, MIN_DELAY_TIME);
    }

    /**
     * 判断是否存在快速点击
     * @param delayTime 点击间隔时间
     *
     */
    fun isFastClick(fastClickValue: FastClickValue, delayTime: Int): Boolean {
        val currentTime = System.currentTimeMillis()
        var isFastClick = false
        // A click counts as fast when it comes less than delayTime after the last recorded click.
        // For example, last 1000, now 2500, delay 2000 gives 1500 < 2000, so the result is true.
        if (currentTime - fastClickValue.lastClickTime < delayTime) {
            isFastClick = true
        }
        // The time is stored on every call, fast or not. Repeated fast taps therefore keep pushing
        // the window forward.
        fastClickValue.lastClickTime = currentTime
        return isFastClick
    }

}

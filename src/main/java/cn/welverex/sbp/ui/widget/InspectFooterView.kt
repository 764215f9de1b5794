/*
 * Vertical footer for an inspection task detail that inflates its layout into itself. It shows a
 * device-list label with the device info in a second color, and forwards taps on that label to
 * deviceClickListener. bind stores the bean, builds the label and passes the bean to the trace
 * view. setContentBgColor applies one drawable to both the label and the trace view.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.InspectTaskDetailBean
import cn.welverex.sbp.utils.modifyColor

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * 巡检任务明细 footer
 */
class InspectFooterView constructor(context: Context, attrs: AttributeSet? = null): LinearLayout(context, attrs){

    /**
     * Holds the last non-null bean passed to bind; a null bind leaves it unchanged.
     */
    private var bean: InspectTaskDetailBean? = null

    /**
     * 查看设备清单 按钮点击事件
     */
    var deviceClickListener: OnClickListener? = null

    // Callers use both the property and the setter form; the JVM name keeps this apart from the
    // property's own accessor.
    @JvmName("deviceClickListenerOf")
    fun setDeviceClickListener(listener: OnClickListener) {
        deviceClickListener = listener
    }
    /**
     * color1 is used for the fixed label text and color2 for the device info inside it.
     */
    private val color1 by lazy {
        ContextCompat.getColor(context, R.color.c4)
    }
    private val color2 by lazy {
        ContextCompat.getColor(context, R.color.c1)
    }

    init {
        orientation = LinearLayout.VERTICAL
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // Top padding of 10 dp, converted to pixels by dp2px.
        setPadding(0, dp2px(context, 10),0 ,0)
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_inspect_footer,this,true)
        // The listener is read at click time, so it can be set after construction.
        findViewById<QMUIAlphaTextView>(R.id.tvDeviceList).setOnClickListener {
            deviceClickListener?.onClick(it)
        }
    }

    /**
     * 设置内容背景图
     */
    fun setContentBgColor(@DrawableRes colorRes: Int) {
        // Any exception is printed and swallowed; if the first call throws, the trace view keeps
        // its old background.
        try {
            findViewById<QMUIAlphaTextView>(R.id.tvDeviceList).setBackgroundResource(colorRes)
            findViewById<PatrolTraceView>(R.id.viewTrace).setContentBgColor(colorRes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun bind(bean: InspectTaskDetailBean?) = bean.also {
        // A null bean returns at once and leaves the label and trace as they were; bind returns
        // the bean in either case.
        it ?: return@also
        this.bean = it
        setDeviceInfo(it.deviceInfo)
        // 加载轨迹
        findViewById<PatrolTraceView>(R.id.viewTrace).bind(it)
    }

    /**
     * 显示设备清单
     */
    private fun setDeviceInfo(deviceInfo: String?) {
        // Null device info becomes empty text; indexOf then finds it at 0 and the color2 range is
        // empty, so the whole label gets color1.
        val text = deviceInfo.orEmpty()
        val spannableStr = SpannableStringBuilder("巡检设备清单 ($text)")
        val charSequence = spannableStr as CharSequence
        // Example: with text "3/5" the prefix before it is 8 characters long, so index is 8,
        // color2 covers 8 to 11, and color1 covers 0 to 8 and 11 to 12.
        val index = charSequence.indexOf(text)
        val num = text.length
        spannableStr.modifyColor(color1, 0, index)
        spannableStr.modifyColor(color2, index, index + num)
        spannableStr.modifyColor(color1, index + num, spannableStr.length)
        findViewById<QMUIAlphaTextView>(R.id.tvDeviceList).text = charSequence
    }

}

/*
 * Kotlin extension helpers for Android screens: building a QMUI top bar, reading screen and status
 * bar sizes, converting units, filling a Banner and loading images with Coil. initTitleBar and
 * initTitleStrBar create a title view, a back button and a right text view, attach them to the
 * given QMUITopBarLayout, then colour the bar and status bar and return all four objects in a
 * QMUITopBarWrapper. The image helpers share one path: an empty path shows a fixed drawable, a
 * path that FileUtl.isLocalPath accepts is loaded as a File, and anything else is passed to Coil
 * as a string. Size and unit helpers delegate to QMUIDisplayHelper and QMUIStatusBarHelper, with
 * @JvmName overloads for Java callers.
 */
package cn.welverex.lzm.common.util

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

import androidx.annotation.ColorRes
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.adapter.CommonStringBannerAdapter
import cn.welverex.lzm.common.ui.BaseActivity

import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.throttleClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.listener.OnBannerListener

import java.io.File

/**
 * Colour parameters are colour resource ids, resolved through ContextCompat, not colour ints. The
 * returned wrapper keeps the created views, so callers can change the title or right text later
 * without looking them up.
 */
fun BaseActivity.initTitleBar(
    topBar: QMUITopBarLayout,
    centerTextRes: Int? = null,
    centerTextColor: Int? = null,
    leftImageRes: Int = R.mipmap.navigation_back_black,
    rightTextRes: Int? = null,
    rightTextColor: Int = R.color.c1,
    bgColorRes: Int = R.color.c11,
    isStatusFontDark: Boolean = true,
    useMultipleStatusLayout: Boolean = false,
    rightTextClick: (v: View) -> Unit = { }
): QMUITopBarWrapper {
    val centerTextView = TextView(this).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        // A null title hides the view with GONE, so it takes no space in the bar.
        if (centerTextRes != null) {
            text = getString(centerTextRes)
            visibility = View.VISIBLE
        } else {
            text = ""
            visibility = View.GONE
        }
        // The title is limited to half the screen width on a single line, with a trailing
        // ellipsis. On a 1080px-wide screen it stops at 540px, which leaves room for the side
        // views.
        val screenWidth: Int = this@initTitleBar.getScreenWidth()
        maxWidth = screenWidth / 2
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1

        // When centerTextColor is null, the TextView keeps its default text colour.
        if (centerTextColor != null) {
            setTextColor(ContextCompat.getColor(this@initTitleBar, centerTextColor))
        }
    }

    topBar.setCenterView(centerTextView)

    // The button is 40dp square with 10dp padding on every side, so the icon is stretched by
    // FIT_XY into the 20dp area that remains. A click finishes the activity.
    val fakeBackI = QMUIAlphaImageButton(this).apply {
        layoutParams = RelativeLayout.LayoutParams(this@initTitleBar.dp2px(40), this@initTitleBar.dp2px(40)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        }
        scaleType = ImageView.ScaleType.FIT_XY

        setImageResource(leftImageRes)

        setOnClickListener {
            finish()
        }
        val padding = this@initTitleBar.dp2px(10)
        setPadding(padding, padding, padding, padding)
    }

    topBar.addLeftView(fakeBackI, R.id.left_back_icon)

    val rightTextView = QMUIAlphaTextView(this).apply {
        setTextColor(ContextCompat.getColor(this@initTitleBar, rightTextColor))

        if (rightTextRes != null) {
            text = getString(rightTextRes)
            visibility = View.VISIBLE
        } else {
            text = ""
            visibility = View.GONE
        }
        setPadding(QMUIDisplayHelper.dp2px(this@initTitleBar, 20), 0, QMUIDisplayHelper.dp2px(this@initTitleBar, 15), 0)
    }

    // The second apply runs on the layout params but only configures rightTextView: it centres the
    // text vertically in the full-height view and forwards clicks to rightTextClick. The listener
    // is set even when the view is hidden.
    topBar.addRightView(
        rightTextView, R.id.top_bar_right_text, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }.apply {
            rightTextView.gravity = Gravity.CENTER_VERTICAL
            rightTextView.setOnClickListener {
                rightTextClick(it)
            }
        }
    )

    // If resolving bgColorRes or making the status bar translucent throws, the error is printed
    // and swallowed. The status bar setup below still runs, and the bar keeps its previous
    // background.
    try {
        topBar.setBackgroundColor(ContextCompat.getColor(this, bgColorRes))
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, bgColorRes))
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // This runs after the coloured translucent call. It grows the bar's top padding by the status
    // bar height and calls translucent again, this time without a colour.
    if (useMultipleStatusLayout) {
        topBar.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
    }

    // isStatusFontDark true selects light mode, which draws dark status bar icons; false selects
    // dark mode, which draws light icons.
    if (isStatusFontDark) {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    } else {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
    }

    return QMUITopBarWrapper(fakeBackI, centerTextView, rightTextView, topBar)
}

/**
 * Same steps as initTitleBar, but the title is a literal String. The default "" gives a visible,
 * empty title; only null hides it. The right text is still a resource id.
 */
fun BaseActivity.initTitleStrBar(
    topBar: QMUITopBarLayout,
    centerTextRes: String? = "",
    centerTextColor: Int? = null,
    leftImageRes: Int = R.mipmap.navigation_back_black,
    rightTextRes: Int? = null,
    rightTextColor: Int = R.color.c1,
    bgColorRes: Int = R.color.c11,
    isStatusFontDark: Boolean = true,
    useMultipleStatusLayout: Boolean = false,
    rightTextClick: (v: View) -> Unit = { }
): QMUITopBarWrapper {
    val centerTextView = TextView(this).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        if (centerTextRes != null) {
            text = centerTextRes
            visibility = View.VISIBLE
        } else {
            text = ""
            visibility = View.GONE
        }
        val screenWidth: Int = this@initTitleStrBar.getScreenWidth()
        maxWidth = screenWidth / 2
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1

        if (centerTextColor != null) {
            setTextColor(ContextCompat.getColor(this@initTitleStrBar, centerTextColor))
        }
    }

    topBar.setCenterView(centerTextView)

    val fakeBackI = QMUIAlphaImageButton(this).apply {
        layoutParams = RelativeLayout.LayoutParams(this@initTitleStrBar.dp2px(40), this@initTitleStrBar.dp2px(40)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        }
        scaleType = ImageView.ScaleType.FIT_XY

        setImageResource(leftImageRes)

        setOnClickListener {
            finish()
        }
        val padding = this@initTitleStrBar.dp2px(10)
        setPadding(padding, padding, padding, padding)
    }

    topBar.addLeftView(fakeBackI, R.id.left_back_icon)

    val rightTextView = QMUIAlphaTextView(this).apply {
        setTextColor(ContextCompat.getColor(this@initTitleStrBar, rightTextColor))

        if (rightTextRes != null) {
            text = getString(rightTextRes)
            visibility = View.VISIBLE
        } else {
            text = ""
            visibility = View.GONE
        }
        setPadding(QMUIDisplayHelper.dp2px(this@initTitleStrBar, 20), 0, QMUIDisplayHelper.dp2px(this@initTitleStrBar, 15), 0)
    }

    topBar.addRightView(
        rightTextView, R.id.top_bar_right_text, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }.apply {
            rightTextView.gravity = Gravity.CENTER_VERTICAL
            rightTextView.setOnClickListener {
                rightTextClick(it)
            }
        }
    )

    try {
        topBar.setBackgroundColor(ContextCompat.getColor(this, bgColorRes))
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, bgColorRes))
    } catch (e: Exception) {
        e.printStackTrace()
    }

    if (useMultipleStatusLayout) {
        topBar.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
    }

    if (isStatusFontDark) {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    } else {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
    }

    return QMUITopBarWrapper(fakeBackI, centerTextView, rightTextView, topBar)
}

fun Context.getScreenWidth() = QMUIDisplayHelper.getScreenWidth(this)

/** The screen width in pixels, as a property. */
@get:JvmName("screenWidthOf")
val Context.screenWidth: Int get() = getScreenWidth()

@JvmName("getScreenWidthOf")
fun getScreenWidth(context: Context) = context.getScreenWidth()

fun Context.getScreenHeight() = QMUIDisplayHelper.getScreenHeight(this)

@JvmName("getScreenHeightOf")
fun getScreenHeight(context: Context) = context.getScreenHeight()

/**
 * The status bar height in pixels, used by the margin and padding helpers below.
 */
fun Context.getStatusBarHeight() = QMUIStatusBarHelper.getStatusbarHeight(this)

/**
 * Measuring with UNSPECIFIED specs lets the view report its natural size without a parent or a
 * layout pass; the result is [width, height]. The call overwrites the view's measured size until
 * its next layout.
 */
fun View.unDisplayViewSize(): IntArray {
    val width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    this.measure(width, height)
    val measureWidth = this.measuredWidth
    val measureHeight = this.measuredHeight

    return intArrayOf(measureWidth, measureHeight)
}

fun View.addStatusBarTopMargin() {
    // Only views whose layoutParams are MarginLayoutParams are changed; any other type, or null,
    // returns early. The top margin is replaced by the status bar height, not added to. Assigning
    // layoutParams back requests a new layout.
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    lp.topMargin = context.getStatusBarHeight()
    layoutParams = lp
}

fun View.addStatusBarTopPadding() {
    // The status bar height is added to the current top padding, so each call adds it again: with
    // a 24px bar and 8px padding, one call gives 32 and a second gives 56. Start and end padding
    // are kept as they are.
    setPadding(paddingStart, paddingTop + context.getStatusBarHeight(), paddingEnd, paddingBottom)
}

/** The same, called with the view as its argument. */
@JvmName("addStatusBarTopPaddingTo")
fun addStatusBarTopPadding(view: View) = view.addStatusBarTopPadding()

/**
 * Unit conversions delegate to QMUIDisplayHelper with this context's display metrics.
 */
fun Context.dp2px(dp: Int) = QMUIDisplayHelper.dp2px(this, dp)

@JvmName("dp2pxOf")
fun dp2px(context: Context, dp: Int) = context.dp2px(dp)

fun Context.sp2px(sp: Int) = QMUIDisplayHelper.sp2px(this, sp)

fun Context.px2dp(dp: Int) = QMUIDisplayHelper.px2dp(this, dp)

/**
 * The star-projected banner is cast to Any? types so the string adapter can be set. The URL list
 * is copied into a new mutable list. A null listener leaves any existing listener in place, and
 * start() is called only after the new adapter is set.
 */
@Suppress("UNCHECKED_CAST")
fun Banner<*, *>.initData(imageUrls: List<String>, childClickAble: Boolean = false, clickListener: OnBannerListener<*>? = null) {
    (this as Banner<Any?, BannerAdapter<Any?, *>>).setAdapter(CommonStringBannerAdapter(imageUrls.toMutableList(), childClickAble) as BannerAdapter<Any?, *>)
    if (clickListener != null) setOnBannerListener(clickListener as OnBannerListener<Any?>)
    start()
}

/**
 * 加载路径图片
 * [path] 可以是本地路径也可以是网络图片
 * [emptyDrawableRes] 路径为空时展示的默认图
 */
fun ImageView.loadPath(
    path: String?,
    imageLoader: ImageLoader = UiUtils.coilLoader,
    @DrawableRes emptyDrawableRes: Int = R.mipmap.placeholder_banner,
    builder: ImageRequest.Builder.() -> Unit = {}
): Disposable? {
    // A null or empty path shows emptyDrawableRes straight away and returns null, because no
    // request was made. Errors from setImageResource are ignored.
    if (path.isNullOrEmpty()) {
        try {
            setImageResource(emptyDrawableRes)
        } catch (e: Exception) {
        }
        return null
    } else {
        // The builder lambda is applied after data and target, so it can override either of them.
        // The Disposable from enqueue lets the caller cancel the request.
        return if (FileUtl.isLocalPath(path)) {
            val file = File(path)
            val loader2 = ImageRequest.Builder(context)
                .data(file)
                .target(this)
            loader2.apply(builder)
            imageLoader.enqueue(loader2.build())
        } else {
            val loader = ImageRequest.Builder(context)
                .data(path)
                .target(this)
            loader.apply(builder)
            imageLoader.enqueue(loader.build())
        }
    }
}

/**
 * Loads a local or network picture, showing [placeHolder] while it loads or when the path is
 * empty, and [errRes] when it fails.
 */
fun ImageView.loadImage(
    path: String?,
    @DrawableRes placeHolder: Int = R.mipmap.placeholder_banner,
    @DrawableRes errRes: Int = placeHolder
): Disposable? = loadPath(path, emptyDrawableRes = placeHolder) {
    // placeHolder shows while loading and errRes on failure. Because errRes defaults to
    // placeHolder, a failed load shows the same image.
    placeholder(placeHolder)
    error(errRes)
}

/**
 * @param cornerRadiusInDp 四个圆角半径, Dp
 *
 */
fun ImageView.loadRound(
    path: String?,
    @Dimension(unit = Dimension.DP) cornerRadiusInDp: Int,
    builder: ImageRequest.Builder.() -> Unit = {}
) {
    // All four corners use one radius; for example, 8 becomes (8, 8, 8, 8) dp.
    loadRound(path, cornerRadiusInDp, cornerRadiusInDp, cornerRadiusInDp, cornerRadiusInDp, builder)
}

/**
 * @param topLeft 左上圆角半径, Dp
 * @param topRight 右上圆角半径, Dp
 * @param leftBottom 左下圆角半径, Dp
 * @param rightBottom 右下圆角半径, Dp
 */
fun ImageView.loadRound(
    path: String?,
    @Dimension(unit = Dimension.DP) topLeft: Int,
    @Dimension(unit = Dimension.DP) topRight: Int,
    @Dimension(unit = Dimension.DP) leftBottom: Int,
    @Dimension(unit = Dimension.DP) rightBottom: Int,
    builder: ImageRequest.Builder.() -> Unit = {}
) {
    // Unlike loadPath, the loader and empty image are fixed here, and no Disposable is returned,
    // so the caller cannot cancel the request.
    val imageLoader: ImageLoader = UiUtils.coilLoader
    val emptyDrawableRes = R.mipmap.placeholder_banner
    if (path.isNullOrEmpty()) {
        try {
            setImageResource(emptyDrawableRes)
        } catch (e: Exception) {
        }
    } else {
        if (FileUtl.isLocalPath(path)) {
            val file = File(path)
            // The builder is applied before transformations, so any transformations it sets are
            // replaced by the rounded corners. Each radius is converted from dp to px and passed
            // in the order top-left, top-right, bottom-left, bottom-right.
            ImageRequest.Builder(context)
                .data(file)
                .target(this)
                .apply(builder)
                .transformations(
                    RoundedCornersTransformation(
                        context.dp2px(topLeft).toFloat(),
                        context.dp2px(topRight).toFloat(),
                        context.dp2px(leftBottom).toFloat(),
                        context.dp2px(rightBottom).toFloat()
                    )
                )
                .run { imageLoader.enqueue(build()) }
        } else {
            ImageRequest.Builder(context)
                .data(path)
                .target(this)
                .apply(builder)
                .transformations(
                    RoundedCornersTransformation(
                        context.dp2px(topLeft).toFloat(),
                        context.dp2px(topRight).toFloat(),
                        context.dp2px(leftBottom).toFloat(),
                        context.dp2px(rightBottom).toFloat()
                    )
                )
                .run { imageLoader.enqueue(build()) }
        }
    }
}

/**
 * The drawable is built by toDrawable with the colour id. Any exception, such as a bad resource
 * id, is swallowed, so the view keeps its previous image.
 */
fun ImageView.setSvgImage(@DrawableRes drawableResId: Int, @ColorRes colorResId: Int = R.color.c1) {
    try {
        this.context?.let {
            setImageDrawable(drawableResId.toDrawable(it, colorResId))
        }
    } catch (e: Exception) {
    }
}

/**
 * throttleClick limits how often block runs when taps come within wait milliseconds of each other
 * (800 by default). This replaces any click listener already set on the view.
 */
fun View.onSafeClick(wait: Long = 800L, block: (v: View) -> Unit) {
    setOnClickListener(throttleClick(wait, block))
}

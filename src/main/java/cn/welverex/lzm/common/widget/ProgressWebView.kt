/*
 * Overlays a horizontal ProgressBar on a WebView and lets the caller drive it with progress
 * values. The suppression covers AbsoluteLayout.LayoutParams, which places the bar at (0, 0)
 * inside the WebView.
 */
@file:Suppress("DEPRECATION")

package cn.welverex.lzm.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

/**
 * A WebView with a thin loading bar along its top. The page's WebChromeClient reports the
 * progress through [setProgressBar]; the bar hides once the page is loaded.
 */
class ProgressWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        max = 100
        // Full width and 3 dp high: at density 3, 9 px.
        layoutParams = AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (3 * resources.displayMetrics.density).toInt(), 0, 0)
    }

    init {
        addView(progressBar)
    }

    /**
     * Shows [newProgress] (0-100) on the bar; 100 hides it.
     */
    fun setProgressBar(newProgress: Int) {
        if (newProgress >= 100) {
            progressBar.visibility = GONE
        } else {
            // A new page load shows the bar again after a finished one has hidden it.
            if (progressBar.visibility == GONE) progressBar.visibility = VISIBLE
            progressBar.progress = newProgress
        }
    }
}

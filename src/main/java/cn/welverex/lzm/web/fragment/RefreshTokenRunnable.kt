/*
 * Builds a JavaScript URL that calls the function named by refreshCallback with currentToken as a
 * single-quoted argument, and loads it into the fragment's web view.
 */
package cn.welverex.lzm.web.fragment

import cn.welverex.lzm.common.widget.ProgressWebView
import cn.welverex.lzm.web.R

// Hands the current token to the page's JavaScript callback.
internal class RefreshTokenRunnable(
    private val fragment: WebViewFragment,
    private val refreshCallback: String?,
    private val currentToken: String,
) : Runnable {

    override fun run() {
        if (fragment.context != null) {
            // Posting queues loadUrl on the view's thread; nothing runs if the fragment has no
            // context or no view.
            fragment.view?.findViewById<ProgressWebView>(R.id.pwvWeb)?.post {
                fragment.view?.findViewById<ProgressWebView>(R.id.pwvWeb)
                    ?.loadUrl("JavaScript:$refreshCallback('$currentToken')")
            }
        }
    }
}

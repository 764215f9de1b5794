/*
 * Handles the top bar's back icon: it steps back in the page history of the fragment's
 * ProgressWebView, or finishes the activity with false when no history remains.
 */
package cn.welverex.lzm.web.fragment

import android.view.View
import cn.welverex.lzm.common.widget.ProgressWebView
import cn.welverex.lzm.web.R

internal class LeftBackClickListener(private val provider: LeftBackImageValueProvider) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (provider.fragment.view!!.findViewById<ProgressWebView>(R.id.pwvWeb).canGoBack())
            provider.fragment.view!!.findViewById<ProgressWebView>(R.id.pwvWeb).goBack()
        else
            provider.fragment.finishActivity(false)
    }
}

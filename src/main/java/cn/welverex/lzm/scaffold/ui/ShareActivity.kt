/*
 * Handles a VIEW intent carrying a link. It reads the id, jumptype and shopType query parameters,
 * and it takes the raw text after "infoUrl=" undecoded together with any parameters that follow
 * it. It passes all four to MainActivity.lunchShare and then calls onBackPressed.
 */
package cn.welverex.lzm.scaffold.ui

import cn.welverex.lzm.common.ui.BaseActivity

class ShareActivity : BaseActivity() {

    override fun setup() {
        handleShareJump()
    }

    private fun handleShareJump() {
        // Any other launch action, or a VIEW intent without data, does nothing here.
        if (intent?.action == "android.intent.action.VIEW" && intent?.data != null) {
            intent?.data?.also { data ->
                val id = data.getQueryParameter("id")
                val jumpType = data.getQueryParameter("jumptype")
                val shopType = data.getQueryParameter("shopType")
                //分享链接
                val infoUrl =
                    if ((data.toString()).contains("infoUrl")) (data.toString()).substring(
                        (data.toString()).indexOf("infoUrl="), (data.toString()).length
                    ).replace("infoUrl=", "")
                    else ""
                MainActivity.lunchShare(this, id, jumpType, shopType, infoUrl)
                onBackPressed()
            }
        }
    }

}

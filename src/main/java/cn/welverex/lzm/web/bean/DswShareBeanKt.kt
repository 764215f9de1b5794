/*
 * Adds a helper on SdwShareBean that fills in a missing title or description on the bean itself,
 * then builds and shows a ShareDialog from its fields, calling success when the dialog's listener
 * reports a completed share.
 */
package cn.welverex.lzm.web.bean

import android.content.Context

import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.common.dialog.ShareResultListener

fun SdwShareBean.showShareDialog(context: Context, success: () -> Unit) {
    run {
        // A blank title becomes a single space, written back into the caller's bean.
        if (this.title.isNullOrBlank()) {
            this.title = " "
        }
        // A blank description becomes a default line naming the app from its app_name string.
        if (this.desc.isNullOrBlank()) {
            this.desc = "更多精彩，尽在${context.getString(R.string.app_name)}app"
        }
        ShareDialog.Builder(context)
            .setTitle(this.title)
            .setImgUrl(this.imgUrl)
            .setDes(this.desc)
            .setUrl(this.link)
            .setShareListener(object : ShareResultListener {
                override fun success() {
                    success.invoke()
                }
            })
            .setShareType(50523)
            .create()
            .show()
    }
}

/*
 * Answers a WebView file chooser's callback with the media the user picked.
 */
package cn.welverex.lzm.web.fragment

import android.net.Uri
import android.webkit.ValueCallback
import cn.welverex.lzm.connector.photo.PickMediaUtil
import java.io.File

class FileChooserPictureResult internal constructor(private val filePathCallback: ValueCallback<Array<Uri>>) :
    PickMediaUtil.PictureResult {

    override fun result(pathList: List<PickMediaUtil.PictureBean>) {
        // Builds file URIs from each entry's compressPath; an empty list still answers the
        // callback, with an empty array.
        filePathCallback.onReceiveValue(pathList.map { Uri.fromFile(File(it.compressPath)) }
            .toTypedArray())
    }
}

/*
 * Click handler that starts a photo upload in a coroutine kept as the activity's stored job,
 * passing itself to uploadPhotos. The public submit, orderActivity and successMsg are what the
 * order-record extensions read.
 */
package cn.welverex.sbp.utils

import android.view.View
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UploadClickListener(
    private val activity: UploadBitmapActivity,
    private val viewPhoto: MultiPhotoView,  // 上传图片控件
    val orderActivity: UploadBitmapActivity,
    val submit: (img: String, observer: Observer<Resource<Map<String, Boolean>>>) -> Unit, //订单提交操作
    val successMsg: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Cancelling the stored job first means a repeated click replaces a running upload instead
        // of starting a second one alongside it.
        activity.getJob()?.cancel()
        activity.setJob(GlobalScope.launch(Dispatchers.Main.immediate) {
            activity.getBaseAty().uploadPhotos(this@UploadClickListener)
        })
    }

}

/*
 * Lists, as read-only properties, what a form exposes so shared upload code can drive it. submit
 * takes a string and an observer that receives the request's Resource of a Map<String, Boolean>.
 */
package cn.welverex.sbp.utils

import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity

/**
 * What UploadPhotoAction needs from the form it submits: the page that uploads, its photo view, the
 * page that shows the result, the submit call and the success message.
 */
interface UploadHolder {
    val withMultiPhotoView: UploadBitmapActivity
    val viewPhoto: MultiPhotoView
    val setupOrderDetail: UploadBitmapActivity
    val submit: (String, Observer<Resource<Map<String, Boolean>>>) -> Unit
    val successMsg: String
}

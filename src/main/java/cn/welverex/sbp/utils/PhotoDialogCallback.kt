/*
 * Adapts an UploadBitmapActivity into a three-argument function that passes its arguments
 * unchanged to the activity's showPhotoDialog.
 */
package cn.welverex.sbp.utils

import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureBean
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureResult
import cn.welverex.lzm.connector.photo.UploadBitmapActivity

class PhotoDialogCallback(private val activity: UploadBitmapActivity): (Int, MutableList<PictureBean>?, PictureResult) -> Unit {
    override fun invoke(p1: Int, p2: MutableList<PictureBean>?, p3: PictureResult) {
        activity.showPhotoDialog(p1, p2, p3)
    }

}

/**
 * Both aliases name the same class, so each is built from an activity.
 */
typealias ImageUploadUitlsWithMultiPhotoView = PhotoDialogCallback

typealias PhotoDataCallBack = PhotoDialogCallback

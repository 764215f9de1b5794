/*
 * Gives activities image picking and uploading on top of MultipleStatusBaseAty. A single
 * PickMediaUtil, created lazily, shows the photo dialog and fetches photos, and it is destroyed
 * when the activity is destroyed. requestPermissions is marked for EasyPermissions with request
 * code 0, so it runs again after that permission request is granted. uploadImg passes its
 * arguments and this activity to uploadImg1.
 */
package cn.welverex.lzm.connector.photo

import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureBean
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureResult
import pub.devrel.easypermissions.AfterPermissionGranted

/**
 * 扩展了上传图片的功能
 */
abstract class MultipleStatusUploadBitmapAty : MultipleStatusBaseAty() {

    val pickMediaUtil by lazy { PickMediaUtil() }

    override fun onDestroy() {
        // The picker is released before the superclass tears the activity down.
        pickMediaUtil.destroy()
        super.onDestroy()
    }

    fun showPhotoDialog(
            maxSelectNum: Int = 3,
            selectionPicture: MutableList<PictureBean>? = null,
            pictureResult: PictureResult
    ) {
        pickMediaUtil.showPhotoDialog(
                this,
                maxSelectNum = maxSelectNum,
                selectionPicture = selectionPicture,
                pictureResult = pictureResult
        )
    }

    /**
     * EasyPermissions calls this method again once every permission requested with code 0 is
     * granted.
     */
    @AfterPermissionGranted(0)
    override fun requestPermissions() {
        pickMediaUtil.getPhoto(
                this
        )
    }

    /**
     * 上传图片
     * @param imgComPressPathList List<String>?
     * @param filed Any?
     * @param commitContent (Boolean, String?, Any?) -> Unit
     */
    inline fun uploadImg(
            imgComPressPathList: List<String>?,
            ossKey: String,
            autoKey: Boolean = true,
            filed: Any? = null,
            noinline commitContent: (isSuccess: Boolean, result: String?, filed: Any?) -> Unit
    ) {
        // commitContent is noinline because it is passed on to uploadImg1 as a value.
        uploadImg1(this, imgComPressPathList, ossKey, autoKey, filed, commitContent)
    }
}

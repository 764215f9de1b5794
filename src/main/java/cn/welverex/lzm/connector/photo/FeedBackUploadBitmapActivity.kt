/*
 * Lets a screen show a grid of chosen feedback images and then send their compressed paths for
 * upload. setFeedbackAddAdapter must be called first, because uploadImg's default list is read
 * from the adapter stored in mAddAdapter.
 */
package cn.welverex.lzm.connector.photo

import android.view.View
import android.widget.GridView

abstract class FeedBackUploadBitmapActivity : UploadBitmapActivity() {

    var mAddAdapter: FeedbackAddAdapter? = null

    /**
     * 设置添加图片的适配器
     */
    fun setFeedbackAddAdapter(gridView: GridView,maxSelectNum :Int = 3,imgList:MutableList<FeedBackImg> = mutableListOf()) {
        mAddAdapter = FeedbackAddAdapter(imgList,maxSelectNum)
        mAddAdapter!!.addImgListener = View.OnClickListener {
            val pictureResult = object : PickMediaUtil.PictureResult {
                override fun result(pathList: List<PickMediaUtil.PictureBean>) {
                    mAddAdapter?.refreshData(pathList.toFeedBackImgList())
                }
            }
            // The current items and the limit go to showPhotoDialog; the picked list then replaces
            // the adapter's contents through refreshData, which ignores an empty result.
            showPhotoDialog(maxSelectNum, mAddAdapter?.items?.toPictureBeanList(), pictureResult)
        }
        gridView.adapter = mAddAdapter
    }


    /**
     * 上传多张图片
     */
    fun uploadImg(imgList: List<FeedBackImg>? = mAddAdapter?.items, ossKey: String, commitContent:(t: Boolean, path: String?, msg: Any?)-> Unit) {
        // With no adapter set and no list passed, path is null and is handed on unchanged.
        val path = imgList?.map{it.compressPath}
        uploadImg1(this, path, ossKey, commitContent = commitContent)
    }

}

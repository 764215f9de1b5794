/*
 * Adds helpers around PickMediaUtil. The first shows a dialog that offers the camera or the image
 * list, then calls getPhoto on the chosen host. Three upload functions send local paths through
 * OssUploader, as one suspending form and two callback forms. A set of mappers converts between
 * PictureBean and FeedBackImg. Every upload follows the same path: a null or empty list succeeds
 * at once with an empty string, and otherwise each path becomes a FileInfo. A compression failure
 * reports false and shows a tip dialog, while an upload reports true with the URLs joined by
 * commas. Results go out on Dispatchers.Main through GlobalScope, and filed is handed back
 * unchanged.
 */
package cn.welverex.lzm.connector.photo

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.connector.R

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun PickMediaUtil.showPhotoDialog(activity: FragmentActivity,
                                  fragment: Fragment? = null,
                                  maxSelectNum: Int = 3,
                                  selectionPicture: List<PickMediaUtil.PictureBean>? = null,
                                  pictureResult: PickMediaUtil.PictureResult){
    // Any dialog already showing under this tag is removed with commitNowAllowingStateLoss, which
    // runs at once, so the show below does not add a second dialog under the same tag.
    val photoDialog = activity.supportFragmentManager.findFragmentByTag(GetPhotoDialog::class.java.simpleName) as? GetPhotoDialog
    photoDialog?.run {
        activity.supportFragmentManager.beginTransaction().apply {
            remove(photoDialog)
        }.commitNowAllowingStateLoss()
    }
    GetPhotoDialog().apply {
        itemSelectedListener = object :GetPhotoDialog.OnItemSelectedListener{
        // Selections other than 1 and 2 are ignored, and in that case getPhoto is never called.
        override fun onItemSelected(selected: Int) {
            // 2 picks from the image list, 1 opens the camera
            if(selected == 2 || selected == 1){
                val action = if (selected == 2){
                    PickMediaUtil.PictureAction.IMAGE_LIST
                }else{
                    PickMediaUtil.PictureAction.CAMERA
                }
                // When a fragment is supplied, getPhoto is called with it, and otherwise with the
                // activity. The other arguments are passed through unchanged.
                fragment?.also {
                    this@showPhotoDialog.getPhoto(fragment,action,maxSelectNum,
                        selectionPicture,pictureResult)
                }?: kotlin.run {
                    this@showPhotoDialog.getPhoto(activity,action,maxSelectNum,
                        selectionPicture,pictureResult)
                }
            }
        }

    }}.show(
        activity.supportFragmentManager,
        GetPhotoDialog::class.java.simpleName
    )
}
/**
 * Suspends until the upload reports a result, then resumes with Triple(success, comma-joined URLs,
 * filed). A callback in which neither compressFailed nor uploaded is set does not resume the
 * coroutine.
 */
suspend fun List<String>?.uploadImgAwait(context:Context,
                                         ossKey:String,
                                         autoKey:Boolean = true,
                                         filed:Any? = null):Triple<Boolean,String,Any?> =
    suspendCoroutine {
        when{
            this == null ||isEmpty()->{
                // The resume is still posted to the main dispatcher, so a null list returns
                // Triple(true, "", filed) without starting an upload.
                GlobalScope.launch(Dispatchers.Main) {
                    it.resume(Triple(true, "",filed))
                }
            }
            else-> OssUploader.upload(context, map {
                FileInfo(it,ossKey,autoKey)
            }, { compressFailed, uploaded, totalSize, time, frame, bitrate, width, height, resUrls ->
                when{
                    // compressFailed is checked before uploaded, so a callback with both flags set
                    // resumes with false. The tip dialog is requested right after the resume is
                    // launched.
                    compressFailed -> GlobalScope.launch(Dispatchers.Main) {
                        it.resume(Triple(false, "",filed))
                    }.also {
                        TipManager.showDialog(context, context.getString(R.string.dialog_tip_title), context.getString(R.string.compress_failed))
                    }
                    uploaded -> {
                        // For example, the URLs ["a.jpg", "b.jpg"] become "a.jpg,b.jpg", and an
                        // empty list of URLs becomes "".
                        val uploadedImg = resUrls.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) {
                            it.resume(Triple(true, uploadedImg,filed))
                        }
                    }
                }
            })
        }
    }

/**
 * Works like uploadImgAwait but delivers its result through commitContent instead of suspending.
 * It takes a plain Context.
 */
fun uploadImg1(context:Context,imgComPressPathList:List<String>?,ossKey:String,autoKey:Boolean = true,
               filed:Any? = null,commitContent: (Boolean, String,Any?) -> Unit){
    imgComPressPathList.orEmpty().let {paths->
        if(paths.isEmpty()) GlobalScope.launch(Dispatchers.Main) {
            commitContent(true, "",filed)
        }else{
            OssUploader.upload(context, paths.map {
                FileInfo(it,ossKey,autoKey)
            }, { compressFailed, uploaded, totalSize, time, frame, bitrate, width, height, resUrls ->
                when{
                    compressFailed -> GlobalScope.launch(Dispatchers.Main) {
                        commitContent(false, "",filed)
                    }.also {
                        TipManager.showDialog(context, context.getString(R.string.dialog_tip_title), context.getString(R.string.compress_failed))
                    }
                    uploaded -> {
                        val uploadedImg = resUrls.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) {
                            commitContent(true, uploadedImg,filed)
                        }
                    }
                }
            })
        }
    }
}

/**
 * Copies id, path, compressPath and uploaded into a FeedBackImg in that order.
 */
fun PickMediaUtil.PictureBean.toFeedBackImg():FeedBackImg =FeedBackImg(id,path,compressPath,uploaded)

/**
 * A null list maps to null, not to an empty list.
 */
fun List<FeedBackImg>?.toPictureBeanList():List<PickMediaUtil.PictureBean>? = this?.map { it.toPictureBean() }

/**
 * Maps imgPath back to path and isUploaded back to uploaded.
 */
fun FeedBackImg.toPictureBean():PickMediaUtil.PictureBean =
    PickMediaUtil.PictureBean(id, imgPath, compressPath, isUploaded)

fun List<PickMediaUtil.PictureBean>.toFeedBackImgList():List<FeedBackImg> = this.map { it.toFeedBackImg() }

/**
 * Behaves the same as uploadImg1, but takes a FragmentActivity, which also serves for the strings
 * and the tip dialog. ossKey comes before the path list here.
 */
fun uploadImg(activity: FragmentActivity, ossKey:String, autoKey:Boolean = true,
              imgComPressPathList:List<String>?, filed:Any? = null, commitContent: (Boolean, String, Any?) -> Unit){
    imgComPressPathList.orEmpty().let {paths->
        if(paths.isEmpty()) GlobalScope.launch(Dispatchers.Main) {
            commitContent(true, "",filed)
        }else{
            OssUploader.upload(activity, paths.map {
                FileInfo(it,ossKey,autoKey)
            }, { compressFailed, uploaded, totalSize, time, frame, bitrate, width, height, resUrls ->
                when{
                    // Failure wins over success when both flags are set, just as in the other
                    // upload functions.
                    compressFailed -> GlobalScope.launch(Dispatchers.Main) {
                        commitContent(false, "",filed)
                    }.also {
                        TipManager.showDialog(activity, activity.getString(R.string.dialog_tip_title), activity.getString(R.string.compress_failed))
                    }
                    uploaded -> {
                        val uploadedImg = resUrls.joinToString(",")
                        GlobalScope.launch(Dispatchers.Main) {
                            commitContent(true, uploadedImg,filed)
                        }
                    }
                }
            })
        }
    }
}

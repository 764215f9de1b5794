/*
 * Wraps the PictureSelector library so a caller can pick images from the gallery, take a photo, or
 * pick videos, with images compressed by Luban, and get the picks back as PictureBean objects.
 * Every public getPhoto overload funnels into the private getPhoto, which stores the request,
 * checks the storage and camera permissions, and either opens the picker or asks for permission.
 * Picked LocalMedia objects are kept across calls, so that pictures the caller passes back as
 * already selected can be matched and shown as selected again. Results and cancels reach the
 * caller through the request's PictureResult, and destroy drops the kept media.
 */
package cn.welverex.lzm.connector.photo

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import cn.welverex.lzm.connector.R
import com.luck.picture.lib.basic.PictureSelectionCameraModel
import com.luck.picture.lib.basic.PictureSelectionModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.utils.DateUtils
import java.io.File
import java.io.Serializable
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

class PickMediaUtil {

    /**
     * Grows with each non-empty pick and is emptied only by destroy; it is the only source used to
     * turn the caller's PictureBean list back into LocalMedia for setSelectedData.
     */
    private val selectionMediaList = mutableListOf<LocalMedia>()
    /**
     * Replaced on every full getPhoto call, so the short overloads repeat the last request; before
     * any such call it is a single-image gallery pick with no callback.
     */
    private var pickMediaBean: PickMediaBean = PickMediaBean()

    fun getPhoto(activity: Activity) {
        getPhoto(activity,pickMediaBean)
    }

    fun getPhoto(fragment: Fragment){
        getPhoto(fragment,pickMediaBean)
    }

    fun getPhoto(fragment: Fragment,
                 pictureAction: PictureAction,
                 maxSelectNum: Int = 1,
                 selectionPicture: List<PictureBean>? = null,
                 pictureResult: PictureResult?){
        getPhoto(
            fragment,
            PickMediaBean(pictureAction, maxSelectNum, selectionPicture, pictureResult)
        )
    }

    fun getPhoto(fragment: Fragment, pickMediaBean: PickMediaBean){
        getPhoto(null,fragment,pickMediaBean)
    }


    fun getPhoto(activity: Activity,pickMediaBean: PickMediaBean) {
        getPhoto(activity,null,pickMediaBean)
    }

    fun getPhoto(activity: Activity,
                 pictureAction: PictureAction,
                 maxSelectNum: Int = 1,
                 selectionPicture: List<PictureBean>? = null,
                 pictureResult: PictureResult?) {
        getPhoto(
            activity ,null,
            PickMediaBean(pictureAction, maxSelectNum, selectionPicture, pictureResult)
        )
    }

    /**
     * When both hosts are given, the activity wins for the permission check, the selector and the
     * files directory.
     */
    private fun getPhoto(activity: Activity? = null,fragment: Fragment? = null,pickMediaBean: PickMediaBean) {
        if (activity == null && fragment ==null) return
        this.pickMediaBean = pickMediaBean
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        // Both hosts being null already returned above, so only the activity or fragment branch
        // decides the result.
        val hasPhotoPermission = if (activity != null){
            EasyPermissions.hasPermissions(
                activity,
                perms[0], perms[1]
            )
        }else{
            if (fragment != null){
                EasyPermissions.hasPermissions(
                    fragment.requireContext(),
                    perms[0], perms[1]
                )
            }else{
                false
            }
        }
        if (hasPhotoPermission) {
            val onResultCallbackListener: OnResultCallbackListener<LocalMedia> =
                object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        // A null or empty result returns before either list or callback is
                        // touched, so the caller gets neither result nor cancel.
                        if (result.isNullOrEmpty()) return
                        // remember only media not already kept from earlier picks
                        selectionMediaList.addAll(result.filter { selectionMedia ->
                            !selectionMediaList.any {
                                (it.path == selectionMedia.path && it.sandboxPath == selectionMedia.sandboxPath && it.compressPath == selectionMedia.compressPath) ||
                                        it.id == selectionMedia.id
                            }
                        })
                        pickMediaBean.pictureResult?.result(
                            result.map { localMedia ->
                                PictureBean(
                                    localMedia.id,
                                    if (localMedia.sandboxPath.isNullOrEmpty()) localMedia.path
                                    else localMedia.sandboxPath,
                                    localMedia.compressPath ?: ""
                                ).apply {
                                    // The uploaded flag is copied from the caller's matching
                                    // PictureBean, matched on id, path and compressPath. A new
                                    // pick, or one whose paths changed, starts as false.
                                    this.uploaded = pickMediaBean.selectionPicture
                                        ?.firstOrNull { pictureBean -> pictureBean == this }?.uploaded
                                        ?: false
                                }
                            }
                        )

                    }

                    override fun onCancel() {
                        pickMediaBean.pictureResult?.cancel()
                    }
                }
            // The fragment cannot be null here, because the early return already ruled out both
            // hosts being null.
            val selector = if(activity!=null) PictureSelector.create(activity) else PictureSelector.create(fragment!!)
            var pictureSelectionModel: PictureSelectionModel? = null
            var pictureSelectionCameraModel: PictureSelectionCameraModel? = null
            // Only one of the two models is created. The other stays null, so its ?. chain below
            // does nothing.
            if (pickMediaBean.pictureAction == PictureAction.IMAGE_LIST)
                pictureSelectionModel = selector.openGallery(SelectMimeType.ofImage())
            else if (pickMediaBean.pictureAction == PictureAction.CAMERA)
                pictureSelectionCameraModel = selector.openCamera(SelectMimeType.ofImage())
            else if (pickMediaBean.pictureAction == PictureAction.VIDEO)
                pictureSelectionModel = selector.openGallery(SelectMimeType.ofVideo())
            // Compressed files go under the app's filesDir. A fragment not attached to an activity
            // falls back to the fixed external path.
            var file = activity?.filesDir
            if (activity == null) file = fragment?.activity?.filesDir
            val compressPath = "${file ?: "/storage/emulated/0"}/compress/"
            val compressFile = File(compressPath)
            if (!compressFile.exists()) {
                compressFile.mkdirs()
            }
            // The count is clamped to at least 1. So 0 or -2 becomes 1 and gives SINGLE mode,
            // while 3 gives MULTIPLE.
            var mMaxSelectNum = pickMediaBean.maxSelectNum
            if (mMaxSelectNum < 1) {
                mMaxSelectNum = 1
            }
            val selectionMode = if (mMaxSelectNum <= 1) {
                SelectModeConfig.SINGLE
            } else {
                SelectModeConfig.MULTIPLE
            }
            // map the caller's pictures back to the media picked before, skipping any with no match
            val selectedList = pickMediaBean.selectionPicture
                ?.takeIf { it.isNotEmpty() }
                ?.mapNotNull {
                    // Because && binds tighter than ||, a media item matches when the path equals
                    // its path or sandbox path and the compressPath also equals, or when the id
                    // alone equals. Caller pictures with no kept media are dropped.
                    selectionMediaList.firstOrNull { media ->
                        (it.path == media.path || it.path == media.sandboxPath) && it.compressPath == media.compressPath || it.id == media.id
                    }
                }
            when (pickMediaBean.pictureAction) {
                // The camera path only gets the compress engine and the shared callback; none of
                // the gallery limits apply.
                PictureAction.CAMERA -> {
                    pictureSelectionCameraModel?.setCompressEngine(ImageFileCompressEngine())
                    pictureSelectionCameraModel?.forResult(onResultCallbackListener)
                }
                else -> {
                    // Single-selection image picks return as soon as one item is tapped. Video
                    // picks set isDirectReturnSingle to false, so the user must confirm.
                    pictureSelectionModel
                        ?.isMaxSelectEnabledMask(true)
                        ?.setImageEngine(ImageLoadEngine.instance)
                        ?.setMaxSelectNum(mMaxSelectNum)
                        ?.setMaxVideoSelectNum(pickMediaBean.maxVideoSelectNum)
                        ?.setMinSelectNum(pickMediaBean.minSelectNum)
                        ?.setSelectionMode(selectionMode)
                        ?.isDirectReturnSingle(pickMediaBean.pictureAction != PictureAction.VIDEO)
                        ?.isPreviewImage(true)
                        ?.isCameraAroundState(true)
                        ?.isGif(false)
                        ?.setCompressEngine(ImageFileCompressEngine())
                        ?.setSelectedData(selectedList)
                        ?.isMaxSelectEnabledMask(pickMediaBean.isMaxSelectEnabledMask)
                        ?.setRecordVideoMaxSecond(pickMediaBean.videoMaxSecond)
                        ?.isPreviewVideo(true)
                        ?.forResult(onResultCallbackListener)
                }
            }
        } else {
            // Without permission the picker is not opened during this call.
            if (activity != null) requestPhotoPermission(activity)
            else fragment?.let { requestPhotoPermission(it.requireActivity()) }
        }
    }

    /**
     * The dialog's deny button only closes it. Allow hands the request to EasyPermissions with
     * REQ_PERMISSION as the request code, so the grant result arrives at this activity.
     */
    private fun requestPhotoPermission(activity: Activity) {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.dialog_permission_camera_photo_content))
            .setNegativeButton(activity.getString(R.string.dialog_permission_denied), null)
            .setPositiveButton(
                activity.getString(R.string.dialog_permission_allow)
            ) { dialog, which ->
                EasyPermissions.requestPermissions(
                    activity,
                    activity.getString(R.string.need_write_sd),
                    REQ_PERMISSION,
                    *perms
                )
            }.show()
    }

    /**
     * After this, pictures passed in selectionPicture can no longer be matched to earlier picks,
     * so nothing is preselected.
     */
    fun destroy() {
        selectionMediaList.clear()
    }

    /**
     * Since cancel has a default body, a lambda is enough to supply result.
     */
    fun interface PictureResult {
        fun result(pathList: List<PictureBean>)
        fun cancel(){}
    }
    /**
     * The defaults describe one image from the gallery, a 60-second recording limit and no caller
     * callback.
     */
    data class PickMediaBean(
        val pictureAction: PictureAction = PictureAction.IMAGE_LIST,
        val maxSelectNum: Int = 1,
        val selectionPicture: List<PictureBean>? = null,
        val pictureResult: PictureResult? = null,
        val videoMaxSecond : Int = 60,
        val queryMaxFileSize : Float = 20f,
        val minimumCompressSize : Int = 100,
        val maxVideoSelectNum : Int = 1,
        val isReturnEmpty : Boolean = true,
        val isMaxSelectEnabledMask : Boolean = true,
        val minSelectNum : Int = 1
    )
    data class PictureBean(
        val id: Long, var path: String, var compressPath: String, var uploaded: Boolean = false
    ) : Serializable{
        /**
         * Equality uses id, path and compressPath only, so two beans differing just in uploaded
         * are equal. That is what lets the uploaded lookup above find the caller's bean.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            return if (other is PictureBean) id==other.id && path == other.path && compressPath == other.compressPath
            else false
        }
    }
    enum class PictureAction {
        IMAGE_LIST, CAMERA,VIDEO
    }

    /**
     * Compresses the picked files with Luban and reports each source's output path through the
     * library's key-value callback.
     */
    private class ImageFileCompressEngine : CompressFileEngine {
        override fun onStartCompress(
            context: Context,
            source: ArrayList<Uri?>,
            call: OnKeyValueResultCallbackListener
        ) {
            Luban.with(context)
                .load(source)
                .ignoreBy(100)
                .setRenameListener { filePath ->
                    val indexOf = filePath.lastIndexOf(".")
                    // The extension after the last dot is kept, so "a/b.png" becomes
                    // "CMP_<time>.png"; a name with no dot gets ".jpg".
                    val postfix = if (indexOf != -1) filePath.substring(indexOf) else ".jpg"
                    DateUtils.getCreateFileName("CMP_") + postfix
                }
                .filter { path ->
                    if (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path)) {
                        // Local image paths are always compressed. Any other path is compressed
                        // unless it is a GIF.
                        true
                    } else {
                        !PictureMimeType.isUrlHasGif(path)
                    }
                }
                .setCompressListener(object : OnNewCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(source: String, compressFile: File) {
                        // The callback maps the source to the absolute path of the compressed
                        // file.
                        call.onCallback(source, compressFile.absolutePath)
                    }

                    override fun onError(source: String, e: Throwable) {
                        // A failed compression is reported with a null path for that source.
                        call.onCallback(source, null)
                    }
                }).launch()
        }

    }


    companion object{
        /**
         * Passed to EasyPermissions.requestPermissions, so the host can recognise this request in
         * its permission result.
         */
        const val REQ_PERMISSION = 0
        const val DEFAULT_MAX_SELECT_NUM = 3
    }
}

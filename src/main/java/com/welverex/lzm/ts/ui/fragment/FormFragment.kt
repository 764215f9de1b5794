/*
 * Hosts a dynamic form as a list fragment. It reads a serialized template from its arguments,
 * shows the visible fields in a RecyclerView backed by FormAdapter, and answers the host's
 * FormInputResult queries. setup must run before the other members, because it initializes entity
 * and mAdapter and fills historyList with deep copies of the fields as loaded; hasInput compares
 * against those copies to detect edits. checkAfterUpload first validates required fields, then
 * uploads images one field at a time and, only if every image upload succeeds, compresses and
 * uploads videos, writing the returned URLs into the field values.
 */
package com.welverex.lzm.ts.ui.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.MediaUtil
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.VideoInfo
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.form.FormHelper
import cn.welverex.lzm.connector.form.FormInputResult
import cn.welverex.lzm.connector.form.FormTemplateDetailEntity
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.form.checkHasInput
import cn.welverex.lzm.connector.form.checkNum
import cn.welverex.lzm.connector.form.checkRequired
import cn.welverex.lzm.connector.form.show
import cn.welverex.lzm.connector.form.waitUpload
import cn.welverex.lzm.connector.form.waitVideoUpload
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.UploadBitmapFragment
import com.google.gson.Gson
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.FormAdapter
import com.welverex.lzm.ts.adapter.FormDividerItemDecoration
import com.welverex.lzm.ts.utils.rxRequestPermissions
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registered under this ARouter path, so it can be created by path lookup as well as through
 * lunch.
 */
@Route(path = "/ts/FormFragment")
class FormFragment : UploadBitmapFragment(), FormInputResult {

    companion object {

        /**
         * Packs the options into arguments under the keys that setup and the lazy properties read
         * back. With scroll false, overscroll is turned off. With toastWithTitle true,
         * getToastText names the failing field.
         */
        fun lunch(
            entity: FormTemplateDetailEntity,
            scroll: Boolean = true,
            @ColorRes colorRes: Int = R.color.c11,
            toastWithTitle: Boolean = false
        ): FormFragment {
            return FormFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("form_entity", entity)
                    putBoolean("form_over_scroll_mode", scroll)
                    putInt("form_background_color", colorRes)
                    putBoolean("form_check_input_toast_with_title", toastWithTitle)
                }
            }
        }
    }

    /**
     * Null when the hosting activity does not implement FormHelper; in that case no footer row is
     * added.
     */
    private val helper: FormHelper? by lazy { requireActivity() as? FormHelper }

    /**
     * Holds the coroutine of the latest checkAfterUpload call, so that a new call can cancel the
     * previous one before starting.
     */
    private var uploadImgJob: Job? = null

    private lateinit var mAdapter: FormAdapter

    private lateinit var entity: FormTemplateDetailEntity

    /**
     * Snapshot of the fields as first loaded, used by hasInput; the Gson round trip in setup makes
     * these objects independent of the live fields.
     */
    private val historyList = ArrayList<FormTemplateEntity>()

    /**
     * Falls back to R.color.c11 both when the key is absent and when there are no arguments at
     * all.
     */
    private val bgColorRes by lazy { arguments?.getInt("form_background_color", R.color.c11) ?: R.color.c11 }

    private val toastWithTitle by lazy { arguments?.getBoolean("form_check_input_toast_with_title", false) ?: false }

    private val gson by lazy { Gson() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ts_fragment_form, container, false)
    }

    override fun setup() {
        // If the argument is missing or has another type, a toast is shown and setup returns
        // early, so the list is never built.
        entity = arguments?.getSerializable("form_entity") as? FormTemplateDetailEntity
                ?: run {
                    TipManager.showToast(requireContext(), "\u83b7\u53d6\u6570\u636e\u51fa\u9519\uff0c\u8bf7\u9000\u51fa\u91cd\u8bd5")
                    return
                }
        // Only fields whose show() is true are displayed; hidden fields stay in entity.fields and
        // still take part in validation and upload, which read entity.fields.
        val list = entity.fields?.filter { it.show() } ?: emptyList()
        if (entity.fields.orEmpty().isNotEmpty()) {
            // Replaces each imgList with a fresh ArrayList holding the same items, so the adapter
            // and upload code always work on a mutable list.
            entity.fields.orEmpty().forEach { item ->
                val imgs = item.imgList ?: emptyList<FeedBackImg>()
                item.imgList = ArrayList<FeedBackImg>()
                item.imgList?.addAll(imgs)
            }
            // Serializing to JSON and parsing it back yields copies, so later edits to the live
            // fields do not reach historyList.
            historyList.addAll(entity.fields.orEmpty().map { gson.fromJson(gson.toJson(it), FormTemplateEntity::class.java) })
        }
        val formFooterView = helper?.getFormFooterView()
        // A placeholder entry is appended to the displayed list only when the helper supplies a
        // footer view; the adapter receives that view alongside it.
        val foot = if (formFooterView != null) {
            FormTemplateEntity(
                Int.MIN_VALUE, -1, "", "", "", "", 0, 0,
                -1, ""
            )
        } else {
            null
        }
        mAdapter = FormAdapter(
            requireContext(), this,
            if (foot == null) list else list.plus(foot), bgColorRes, formFooterView
        ) { i, selectList, pictureResult ->
            this.showPhotoDialog(i, selectList, pictureResult)
        }
        requireView().findViewById<RecyclerView>(R.id.rvForm).let {
            it.adapter = mAdapter
            it.layoutManager = LinearLayoutManager(requireContext())
            it.addItemDecoration(FormDividerItemDecoration(requireContext()))
        }

        // Bundle.getBoolean yields false for an absent key, so overscroll is disabled then too;
        // with no arguments at all the comparison is null and the default mode stays.
        if (arguments?.getBoolean("form_over_scroll_mode") == false) {
            requireView().findViewById<RecyclerView>(R.id.rvForm).let {
                it.overScrollMode = View.OVER_SCROLL_NEVER
            }
        }
    }

    override fun formResult(): FormTemplateDetailEntity = entity

    override fun checkSubmitEnable(): Boolean {
        // Returns true when no required field lacks input. On the first such field it shows a
        // toast and leaves the function with false, through a non-local return inside let.
        return entity.fields?.filter { it.checkRequired() }?.firstOrNull {
            !it.checkHasInput()
        }?.let {
            toast(requireContext(), getToastText(it))
            return false
        } == null
    }

    private fun getToastText(it: FormTemplateEntity): String {
        // The generic message is used by default; with toastWithTitle set, the field's fieldName
        // is prefixed to the message.
        return if (!toastWithTitle) {
            "\u8bf7\u586b\u5199\u5fc5\u586b\u5185\u5bb9"
        } else {
            "${it.fieldName}\u672a\u586b\u5199\u5b8c\u6574"
        }
    }

    /**
     * Reports whether any non-empty field differs from its snapshot. Fields with neither a value
     * nor images are skipped, so clearing a field on its own never counts as input. A missing
     * snapshot match by fieldElementCode and fieldName also counts as a change.
     */
    override fun hasInput(): Boolean {
        return entity.fields?.let {
            it.forEach { item ->
                if (item.value.isNullOrEmpty() && item.imgList.isNullOrEmpty()) {
                    return@forEach
                }
                historyList.firstOrNull { h ->
                    h.fieldElementCode == item.fieldElementCode && h.fieldName == item.fieldName
                }.let { h ->
                    if (h == null || h.value != item.value) {
                        return true
                    }
                    // Treat empty image lists as absent before comparing
                    if (h.imgList?.size == 0) {
                        h.imgList = null
                    }
                    if (item.imgList?.size == 0) {
                        item.imgList = null
                    }
                    // Sizes default to -1 for null. For example, a snapshot with no images against
                    // one current image compares -1 with 1 and reports a change. Equal sizes fall
                    // through to comparing the JSON of both lists.
                    if (
                        (h.imgList?.size ?: -1) != (item.imgList?.size ?: -1) ||
                        gson.toJson(h.imgList) != gson.toJson(item.imgList)
                    ) {
                        return true
                    }
                }
            }
            // Reached when every field either was skipped or matched its snapshot; entity.fields
            // being null also gives false.
            return false
        } ?: run {
            false
        }
    }

    override fun checkAfterUpload(result: (String?) -> Unit) {
        try {
            uploadImgJob?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Launched in GlobalScope, so the work is not cancelled with the fragment, only by the
        // next call to this method.
        uploadImgJob = GlobalScope.launch {
            // Finds the first required field without input. Only when there is none does
            // entity.checkNum() run, and firstFail is then null.
            val firstFail = entity.fields?.filter { it.checkRequired() }?.firstOrNull {
                !it.checkHasInput()
            } ?: run {
                entity.checkNum()
                null
            }
            if (firstFail != null) {
                // Every path reports through result on the main thread, passing either an error
                // message or null for success.
                launch(Dispatchers.Main.immediate) {
                    result(getToastText(firstFail))
                }
                return@launch
            }
            // uploadAllImage suspends until all its uploads finish, so any failure has set this
            // flag before the check below reads it.
            var imageFailed = false
            uploadAllImage {
                if (!it.isNullOrEmpty()) {
                    imageFailed = true
                    launch(Dispatchers.Main.immediate) {
                        result(it)
                    }
                }
            }
            if (imageFailed) return@launch
            // Videos are processed only after all images succeed; result(null) is delivered only
            // when the video step also reports no error.
            uploadAllVideo {
                if (!it.isNullOrEmpty()) {
                    launch(Dispatchers.Main.immediate) {
                        result(it)
                    }
                } else {
                    launch(Dispatchers.Main.immediate) {
                        result(null)
                    }
                }
            }
        }
    }

    /**
     * Uploads the videos of the fields selected by waitVideoUpload(true), one at a time and in
     * list order. It stops at the first error message and reports null after the last field
     * succeeds, or at once when there are none.
     */
    private suspend fun uploadAllVideo(result: (String?) -> Unit) = withContext(Dispatchers.Main.immediate) {
        val list = entity.fields?.filter { it.waitVideoUpload(true) }
        if (list.isNullOrEmpty()) {
            result(null)
            return@withContext
        }
        list.forEachIndexed { index, formTemplateEntity ->
            val uploadVideo = uploadVideo(index, formTemplateEntity)
            when {
                !uploadVideo.isNullOrEmpty() -> {
                    result(uploadVideo)
                    return@withContext
                }
                index == list.lastIndex -> {
                    result(null)
                }
            }
        }
    }

    /**
     * Compresses the field's video into a temporary mp4 file with FFmpeg, then uploads it. It
     * resumes with an error message, or with null after storing the URL in the field.
     */
    private suspend fun uploadVideo(index: Int, formTemplateEntity: FormTemplateEntity): String? =
        suspendCoroutine { continuation ->
            val filterNotNull = ArrayList<String>().apply {
                formTemplateEntity.videoNativePath?.let {
                    add(it)
                }
            }
            // The output directory lives under the app cache; mkdir simply returns false when the
            // directory already exists.
            val fileDir = File(context?.cacheDir, "outputs")
            fileDir.mkdir()
            val file = File.createTempFile("compress", ".mp4", fileDir)
            val cmds = kotlin.run {
                // Requires videoNativePath to be set for every field chosen by waitVideoUpload.
                val videoPath = formTemplateEntity.videoNativePath!!
                val videoInfo: VideoInfo = MediaUtil.getVideoInfo(videoPath)
                // Scales the longer side down to 960 and keeps the aspect ratio: 1920x1080 becomes
                // 960x540, and 720x1280 becomes 540x960. Square videos and those with neither side
                // over 960 keep their size.
                val size = if (videoInfo.width > videoInfo.height && videoInfo.width > 960) {
                    "960x" + (960f * videoInfo.height / videoInfo.width).toInt()
                } else if (videoInfo.height > videoInfo.width && videoInfo.height > 960) {
                    (960f * videoInfo.width / videoInfo.height).toInt().toString() + "x960"
                } else {
                    "${videoInfo.width}x${videoInfo.height}"
                }
                arrayOf(
                    "ffmpeg", //command name
                    "-y", //overwrite output file if exists
                    "-i", videoPath, //source file url
                    "-b", "800k", //bitrate
                    "-r", "25", //frame rate
                    "-s", size, //resolution
                    "-vcodec", "libx264", //encoding type
                    "-preset", "superfast", //encoding speed
                    file.absolutePath //output url
                )
            }
            RxFFmpegInvoke.getInstance().runCommandRxJava(cmds).subscribe(object : RxFFmpegSubscriber() {
                // Upload of the compressed file starts only once FFmpeg reports that it has
                // finished writing it.
                override fun onFinish() {
                    OssUploader.upload(
                        context!!,
                        arrayListOf(FileInfo(file.absolutePath, "business/sbp", false, ".mp4"))
                    ) { stateCode, success, _, _, _, _, _, _, resUrls ->
                        when {
                            // stateCode true resumes with the failure message. On success, the
                            // first returned URL becomes the field value and videoUploaded is set,
                            // which marks the field as done.
                            stateCode -> continuation.resume("\u89c6\u9891\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
                            success -> {
                                formTemplateEntity.value = resUrls[0]
                                formTemplateEntity.videoUploaded = true
                                continuation.resume(null)
                            }
                        }
                    }
                }

                override fun onProgress(progress: Int, progressTime: Long) {
                }

                override fun onCancel() {
                }

                override fun onError(message: String?) {
                    // A compression error resumes with the same message as an upload failure, so
                    // the caller sees a single error for both.
                    continuation.resume("\u89c6\u9891\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
                }
            })
        }

    /**
     * Same sequencing as uploadAllVideo, applied to the fields selected by waitUpload(true) and
     * uploaded with uploadImg.
     */
    private suspend fun uploadAllImage(result: (String?) -> Unit) = withContext(Dispatchers.Main.immediate) {
        val list = entity.fields?.filter { it.waitUpload(true) }
        if (list.isNullOrEmpty()) {
            result(null)
            return@withContext
        }
        list.forEachIndexed { index, formTemplateEntity ->
            val uploadImg = uploadImg(index, formTemplateEntity)
            when {
                !uploadImg.isNullOrEmpty() -> {
                    result(uploadImg)
                    return@withContext
                }
                index == list.lastIndex -> {
                    result(null)
                }
            }
        }
    }

    /**
     * Uploads the compressed copies of the field's images and resumes with null on success or with
     * an error message on failure.
     */
    private suspend fun uploadImg(index: Int, formTemplateEntity: FormTemplateEntity): String? =
        suspendCoroutine { continuation ->
        val filterNotNull = formTemplateEntity.imgList?.map { it.compressPath }
        val context = requireActivity()
        // A field with no images is finished at once: its value is set to empty and its tip photos
        // are marked uploaded, so it does not block the sequence.
        if (filterNotNull.isNullOrEmpty()) {
            GlobalScope.launch(Dispatchers.Main) {
                formTemplateEntity.value = ""
                formTemplateEntity.tipPhotoList?.forEach {
                    it.pictureBean?.let { it.uploaded = true }
                }
                continuation.resume(null)
            }
        } else {
            // One FileInfo is created per compressed path, so a single upload call carries all of
            // this field's images.
            OssUploader.upload(
                context,
                filterNotNull.map { path ->
                    FileInfo(path, "business/prop/services", true)
                }
            ) { stateCode, success, _, _, _, _, _, _, resUrls ->
                when {
                    // The failure resumes the waiting coroutine and also shows a dialog built from
                    // the connector module's strings.
                    stateCode -> {
                        GlobalScope.launch(Dispatchers.Main) {
                            continuation.resume("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
                        }
                        TipManager.showDialog(
                            context,
                            context.getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                            context.getString(cn.welverex.lzm.connector.R.string.compress_failed)
                        )
                    }
                    success -> {
                        // The URLs are stored comma-separated in the field value: two uploads with
                        // URLs a and b give "a,b".
                        val uploadedImg = resUrls.joinToString(",")
                        // The field update and the resume are posted to the main thread, so the
                        // next field starts only after this one is marked uploaded.
                        GlobalScope.launch(Dispatchers.Main) {
                            formTemplateEntity.value = uploadedImg
                            formTemplateEntity.tipPhotoList?.forEach {
                                it.pictureBean?.let { it.uploaded = true }
                            }
                            continuation.resume(null)
                        }
                    }
                }
            }
        }
    }

    /**
     * On ACTION_DOWN, compares the touch position with the EditText's rectangle in window
     * coordinates and clears its focus when the touch falls outside it.
     */
    override fun clearEditTextFocus(event: MotionEvent, view: View?) {
        if (event.action != MotionEvent.ACTION_DOWN || view == null) return
        try {
            if (view is EditText) {
                val location = IntArray(2)
                view.getLocationInWindow(location)
                val left = location[0]
                val top = location[1]
                val right = left + view.width
                val bottom = top + view.height
                // The rectangle's width and height come from the view's own size; its left and top
                // come from getLocationInWindow.
                val isInEt = event.rawX >= left && event.rawX <= right && event.y >= top && event.rawY <= bottom
                if (!isInEt) {
                    view.clearFocus()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True when no required field has input; non-required fields are ignored, and null fields also
     * give true.
     */
    override fun isInputEmpty(): Boolean {
        val firstOrNull = entity.fields?.filter { it.checkRequired() }?.firstOrNull {
            it.checkHasInput()
        }
        return firstOrNull == null
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        when (requestCode) {
            // After permissions for request code 10001 are granted, it goes on to request camera,
            // storage and audio recording permissions through rxRequestPermissions, with an empty
            // completion callback.
            10001 -> {
                rxRequestPermissions(requireContext(),
                    this,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO), "\u76f8\u673a\u3001\u5b58\u50a8\u3001\u5f55\u97f3"
                ) {
                }
            }
        }
    }
}

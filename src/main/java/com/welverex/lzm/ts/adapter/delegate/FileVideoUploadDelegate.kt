/*
 * Binds one form row that lets the user record a video, preview its first frame, play it back and
 * clear it, keeping the FormTemplateEntity in step with what is shown. convert wires three click
 * handlers on the row's views. Delete resets the item and brings the upload panel back. Tapping
 * the preview opens VideoPlayDialog on the stored path. Tapping upload asks for camera, storage
 * and audio permissions before opening VideoRecordDialog. A recorded video goes from that dialog's
 * listener through MediaUtils.getImageForVideo into the entity fields, the visibility changes and
 * a Glide load that scales the frame into ivVideoBg.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.photo.PickMediaUtil

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.setFormTitle
import com.welverex.lzm.ts.dialog.VideoPlayDialog
import com.welverex.lzm.ts.dialog.VideoRecordDialog
import com.welverex.lzm.ts.utils.MediaUtils
import com.welverex.lzm.ts.utils.rxRequestPermissions

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

/**
 * 视频录制上传
 */
class FileVideoUploadDelegate(val context: Context, val fragment: Fragment, private val color: Int
    , private val pickPhoto: (Int, MutableList<PickMediaUtil.PictureBean>, PickMediaUtil.PictureResult) -> Unit)
    : ItemViewDelegate<FormTemplateEntity> {
    /**
     * These three fields are overwritten on every convert call, so they only reflect the last row
     * bound. The click handlers below close over convert's own parameters instead, so each row's
     * handlers act on its own item and views.
     */
    private var t: FormTemplateEntity? = null
    private var pos = -1
    private var holder: ViewHolder? = null
    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_video_upload
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        this.t = t
        pos = position
        this.holder = holder
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        tvTitle.setFormTitle(t)
        val rlVideoView = holder.getView<RelativeLayout>(R.id.rlVideoView)
        val llUploadVideo = holder.getView<LinearLayout>(R.id.llUploadVideo)
        val tvTip = holder.getView<TextView>(R.id.tvTip)
        tvTip.text = "*" + t.fieldTip
        val ivVideoDel = holder.getView<ImageView>(R.id.ivVideoDel)
        // Clearing leaves videoUploaded unchanged and resets only the path and isNotEmpty. The
        // three visibility changes here are the reverse of those made in onLoadImage.
        ivVideoDel.setOnClickListener {
            rlVideoView.visibility = View.GONE
            llUploadVideo.visibility = View.VISIBLE
            tvTip.visibility = View.VISIBLE
            t.videoNativePath = null
            t.isNotEmpty = false
        }
        rlVideoView.setOnClickListener {
            context?.run {
                if (this is FragmentActivity) {
                    val tag = VideoPlayDialog::class.java.simpleName
                    // Any VideoPlayDialog still registered under the same tag is removed
                    // synchronously first, so the new one is added under that tag without two
                    // instances stacking.
                    val fragmentByTag = supportFragmentManager.findFragmentByTag(tag) as? VideoPlayDialog
                    if (null != fragmentByTag) {
                        supportFragmentManager.beginTransaction().remove(fragmentByTag).commitNowAllowingStateLoss();
                    }
                    val dialog = VideoPlayDialog()
                    dialog.onAgreeListener = {

                    }
                    // With no stored path, because nothing was recorded or ivVideoDel cleared it,
                    // the tap does nothing.
                    t.videoNativePath?.run {
                        dialog.show(context, supportFragmentManager, tag, this, false, false)
                    }
                }

            }
        }
        val llUploadVideoOnClick = holder.getView<LinearLayout>(R.id.llUploadVideo)
        llUploadVideoOnClick.setOnClickListener {
            // The trailing lambda, which opens the recorder, is handed to rxRequestPermissions
            // together with the three permission names and a label for them.
            rxRequestPermissions(context, fragment,
                arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
                , "相机、存储、录音") {
                context?.run {
                    if (this is FragmentActivity) {
                        val tag = VideoRecordDialog::class.java.simpleName
                        val fragmentByTag = supportFragmentManager.findFragmentByTag(tag) as? VideoRecordDialog
                        if (null != fragmentByTag) {
                            supportFragmentManager.beginTransaction().remove(fragmentByTag).commitNowAllowingStateLoss();
                        }
                        val dialog = VideoRecordDialog()
                        // Only the first entry of the returned list is used. The entity is updated
                        // inside onLoadImage, so nothing changes until MediaUtils reports the
                        // extracted frame file.
                        dialog.onVideoListener = {
                            MediaUtils.getImageForVideo(it.get(0), object : MediaUtils.OnLoadVideoImageListener {
                                override fun onLoadImage(file: File) {
                                    // Here it is still the list from onVideoListener.
                                    // videoUploaded is set to false so a fresh recording is marked
                                    // as not yet uploaded, even if an earlier one was.
                                    t.videoNativePath = it.get(0)
                                    t.videoUploaded = false
                                    t.isNotEmpty = true
                                    rlVideoView.visibility = View.VISIBLE
                                    llUploadVideo.visibility = View.GONE
                                    tvTip.visibility = View.GONE
                                    Logger.d("===========第一帧==" + file.absolutePath)
                                    // The frame file is decoded here and passed to Glide as a
                                    // Bitmap. getLoacalBitmap returns null if the frame file
                                    // cannot be opened.
                                    val loacalBitmap = getLoacalBitmap(file.absolutePath)
                                    val ivVideoBg = holder.getView<ImageView>(R.id.ivVideoBg)
                                    Glide.with(context).asBitmap().load(loacalBitmap).into(object : SimpleTarget<Bitmap?>() {
                                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                                            // scale to a fixed 112dp width, keeping the aspect ratio
                                            val desWidth = QMUIDisplayHelper.dpToPx(112)
                                            val imgWidth = resource.width
                                            val imgHeight = resource.height
                                            // This uses integer arithmetic. For example, with
                                            // desWidth 336 px and a 720×1280 frame, desHeight =
                                            // 336*1280/720 = 597 (truncated from 597.33). The two
                                            // scale factors then come out at about 0.4667 and
                                            // 0.4664, nearly equal.
                                            val desHeight = desWidth * imgHeight / imgWidth
                                            val matrix = Matrix()
                                            val scaleWidth = desWidth.toFloat() / imgWidth
                                            val scaleHeight = desHeight.toFloat() / imgHeight
                                            matrix.postScale(scaleWidth, scaleHeight)
                                            // Building from the whole source with this matrix
                                            // gives a bitmap of about desWidth × desHeight, and
                                            // filter=true smooths the scaling.
                                            val bitmap2 = Bitmap.createBitmap(resource, 0, 0, imgWidth, imgHeight, matrix, true)
                                            ivVideoBg.setImageBitmap(bitmap2)
                                        }
                                    })
                                }
                            })
                        }
                        // The dialog is shown only after any stale instance under the same tag has
                        // been removed, the same pattern as the play dialog.
                        dialog.show(context, supportFragmentManager, tag)
                    }
                }
            }
        }
    }

    // crops the centre of the bitmap to the target aspect ratio
    private fun centerCrop(srcBitmap: Bitmap, desWidth: Int, desHeight: Int): Bitmap {
        var srcWidth = srcBitmap.getWidth();
        val srcHeight = srcBitmap.getHeight();
        val srcRatio = srcWidth.toFloat() / srcHeight.toFloat();
        val desRatio = desWidth.toFloat() / desHeight;
        if (srcRatio == desRatio) {
            return srcBitmap;
        }
        var srcX = 0;
        val srcY: Int
        val srcH: Int;
        if (srcRatio > desRatio) {
            val cropWidth = (srcHeight.toFloat() * desRatio).toInt();
            srcX = (srcWidth - cropWidth) / 2;
            srcWidth = cropWidth;
            srcH = srcHeight;
            srcY = 0;
        } else {
            srcH = (srcWidth.toFloat() / desRatio).toInt();
            srcY = (srcHeight - srcH) / 2;
        }
        return Bitmap.createBitmap(srcBitmap, srcX, srcY, srcWidth, srcH);
    }


    /**
     * Opens the file at url as a stream and decodes it with BitmapFactory. A missing file is
     * caught, its stack trace printed and null returned, and BitmapFactory itself returns null for
     * data it cannot decode.
     */
    fun getLoacalBitmap(url: String?): Bitmap? {
        return try {
            val fis = FileInputStream(url)
            BitmapFactory.decodeStream(fis) // 把流转化为Bitmap图片
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }

    }

    /**
     * The adapter picks this delegate only for items whose fieldElementCode equals 0x74.
     */
    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 0x74
    }
}

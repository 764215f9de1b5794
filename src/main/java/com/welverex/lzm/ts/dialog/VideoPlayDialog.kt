/*
 * Shows a full-screen dialog that plays a video from a path or URL on a SurfaceView, with optional
 * save and cancel controls and an optional download button. Callers use show(), which stores the
 * options and creates the MediaPlayer before the fragment is attached. onViewCreated then sets
 * which controls are visible and wires their clicks, and onStart waits for the surface holder
 * before binding the player to it and starting playback. The close, cancel, save and
 * view-destruction paths each release the player and null the field, so whichever runs later skips
 * it. In download mode, the remote file size is fetched on a background thread and posted back as
 * label text.
 */
package com.welverex.lzm.ts.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.util.getScreenWidth

import com.orhanobut.logger.Logger
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.manager.AndroidDownloadManager
import com.welverex.lzm.ts.manager.AndroidDownloadManagerListener
import com.welverex.lzm.ts.manager.FileUtils

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.text.DecimalFormat

class VideoPlayDialog : DialogFragment() {

    /**
     * Invoked with true only from the save button and with false from close and cancel; destroying
     * the view alone does not invoke it.
     */
    var onAgreeListener : ((isAgree: Boolean)-> Unit)? = null
    /**
     * Invoked from onDestroyView on every teardown of the view, before the player is released.
     */
    var onDestroyListener : (()-> Unit)? = null

    /**
     * Set by show(); true shows save and cancel and hides the close button and download area,
     * while false shows only close.
     */
    private var isShowRightView = false
    private var videoPath = ""
    /**
     * Set by show(); when true the download area is shown and the remote size of videoPath is
     * requested, so videoPath must parse as a URL for the size to appear.
     */
    private var isUpload = false
    /**
     * Created in show() from videoPath; MediaPlayer.create returns null when the source cannot be
     * opened, so every use goes through a safe call.
     */
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Assigned only in surfaceCreated; the playback runnable in onStart checks isInitialized
     * before reading it.
     */
    private lateinit var mSurfaceHolder: SurfaceHolder

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        isCancelable = true
        // A transparent window background lets the layout's own background show around the
        // content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.activity_video_test_kt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The holder is captured once the surface exists so the player can later draw into it.
        requireView().findViewById<SurfaceView>(R.id.mSurfaceviewDialog).holder.addCallback(object : SurfaceHolder.Callback{

            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    this@VideoPlayDialog.mSurfaceHolder = holder
                } catch (ex:RuntimeException){
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
            }
        })

        if (isShowRightView) {
            requireView().findViewById<ImageView>(R.id.mIvSave).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.mIvCancle).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivPlayClose).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.downloadView).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.mIvSave).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.mIvCancle).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivPlayClose).visibility = View.VISIBLE
        }

        // Runs after the block above, so when isUpload is true the download area is visible even
        // if the save and cancel buttons are shown.
        if(isUpload){
            requireView().findViewById<ConstraintLayout>(R.id.downloadView).visibility = View.VISIBLE
            getNetworkFileSize(videoPath)
        }else {
            requireView().findViewById<ConstraintLayout>(R.id.downloadView).visibility = View.GONE
        }

        // Each dismiss button releases the player before dismissing, so the release in
        // onDestroyView then finds null and does nothing.
        requireView().findViewById<ImageView>(R.id.ivPlayClose).setOnClickListener {
            mMediaPlayer?.release()
            mMediaPlayer = null
            onAgreeListener?.invoke(false)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<ImageView>(R.id.mIvCancle).setOnClickListener {
            mMediaPlayer?.release()
            mMediaPlayer = null
            onAgreeListener?.invoke(false)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<ImageView>(R.id.mIvSave).setOnClickListener {
            mMediaPlayer?.release()
            mMediaPlayer = null
            onAgreeListener?.invoke(true)
            dismissAllowingStateLoss()
        }

        // The button is hidden while playing and shown again by the completion listener set in
        // onStart, so it also serves as replay.
        requireView().findViewById<Button>(R.id.mBtnPlay).setOnClickListener {
            requireView().findViewById<Button>(R.id.mBtnPlay).visibility = View.GONE
            playVideo()
        }

        // Each tap starts a new download of videoPath; on success the downloaded file is passed to
        // FileUtils.saveVideo, and failures are only logged.
        requireView().findViewById<ConstraintLayout>(R.id.downloadView).setOnClickListener {
            AndroidDownloadManager(context,videoPath)
                .setListener(object :AndroidDownloadManagerListener{
                    override fun onSuccess(path: String) {
                        FileUtils.saveVideo(context, File(path))
                        Logger.d("视频下载成功")
                    }

                    override fun onFailed(throwable: Throwable) {
                        Logger.d("视频下载失败，请重新下载")
                    }

                    override fun onPrepare() {
                    }
                })
                .download()

        }
    }

    /**
     * Runs on any teardown, including back press or an outside touch, since the dialog is
     * cancelable.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        onDestroyListener?.invoke()
        mMediaPlayer?.release()
        mMediaPlayer = null
        dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        try{
            // The 200 ms delay gives surfaceCreated time to assign mSurfaceHolder. If the runnable
            // runs first, it posts itself again until the holder is assigned or the view is gone.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    // Returns without rescheduling once the view is gone, which ends the retry
                    // loop after dismissal.
                    if (view == null) return
                    if (!this@VideoPlayDialog::mSurfaceHolder.isInitialized) {
                        Handler().postDelayed(this, 200)
                        return
                    }
                    // onStart runs again when the dialog returns from the background, so this
                    // block can bind and start the player more than once.
                    mMediaPlayer?.run {
                        setAudioStreamType(AudioManager.STREAM_MUSIC)
                        setDisplay(this@VideoPlayDialog.mSurfaceHolder)
                        setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                            override fun onCompletion(player: MediaPlayer?) {
                                if (requireView().findViewById<Button>(R.id.mBtnPlay) != null) {
                                    requireView().findViewById<Button>(R.id.mBtnPlay).visibility = View.VISIBLE
                                }
                            }
                        })
                    }
                    // create() already returns a prepared player, so prepare() may throw here; the
                    // exception is ignored and start() still runs.
                    try {
                        mMediaPlayer?.prepare()
                    } catch (e: Exception) {
                    }
                    mMediaPlayer?.start()
                }

            }, 200)

        }catch (e: Exception){

        }

    }

    /**
     * Only resumes the existing player; after completion, start() plays it again from the
     * beginning.
     */
    private fun playVideo() {
        mMediaPlayer?.start()
    }

    override fun onResume() {
        // Setting the window to the full screen size on each resume replaces the dialog's default
        // wrap-content size.
        val displayWidth = getScreenWidth(requireContext())
        val displayHeight = getScreenHeight(requireContext())
        dialog?.window?.setLayout(displayWidth, displayHeight)
        super.onResume()
    }

    /**
     * Must be used instead of the inherited show so the fields and player are set before
     * onCreateView and onViewCreated read them; context is used only to create the player.
     */
    fun show(context: Context, manager: FragmentManager, tag: String?, path:String, isShow:Boolean, isUpload: Boolean) {
        isShowRightView = isShow
        videoPath = path
        this.isUpload = isUpload
        val uri = Uri.parse(path)
        try {
            mMediaPlayer = MediaPlayer.create(context, uri)
            Logger.d("===========mMediaPlayer===$mMediaPlayer")
        }catch (e: Exception){

        }
        super.show(manager, tag)
    }

    fun getNetworkFileSize(fileUrl:String?) {
        // The handler is bound to the calling thread's looper, so when called from onViewCreated
        // the size message is handled on the main thread, where views may be touched.
        val handler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                val size = msg.data.getString("fileSize")
                Logger.d("fileSize===$size")
                // The view may be gone by the time the size arrives, so it is checked before the
                // label is set.
                if (view?.findViewById<TextView>(R.id.tvDownload) != null) {
                    requireView().findViewById<TextView>(R.id.tvDownload).text = "下载($size)"
                }
            }
        }
        if (fileUrl == null) return
        if (fileUrl.isEmpty()) return
        var url: URL? = null
        try {
            url = URL(fileUrl)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        // A malformed URL is logged and skipped, leaving the download label unchanged.
        if (url == null) return
        val finalUrl = url
        val runnable = Runnable {
            var connection: HttpURLConnection? = null
            try {
                // Reading contentLength connects and returns -1 when the server sends no length
                // header.
                connection = finalUrl.openConnection() as HttpURLConnection
                val fileSize: Int = connection.contentLength
                // 利用bundle封装后使用handler发送消息
                val bundle = Bundle()
                bundle.putString("fileSize", formatFileSize(fileSize))
                val msg: Message = handler.obtainMessage()
                msg.data = bundle
                handler.sendMessage(msg)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        Thread(runnable).start()
    }

    /**
     * Picks the largest unit the size reaches, using powers of 1024, and formats it with two
     * decimals; for example 1536 is below 1048576, so 1536 / 1024 = 1.5 gives "1.50KB", and 500
     * gives "500.00B".
     */
    fun formatFileSize(fileS: Int) :String{
        val df = DecimalFormat("#.00")
        var fileSizeString = ""
        // Zero is special-cased to "0B"; any negative value, such as an unknown length of -1,
        // falls into the bytes branch.
        fileSizeString = if (fileS == 0) "0B" else if (fileS < 1024) {
            df.format(fileS.toDouble()).toString() + "B"
        } else if (fileS < 1048576) {
            df.format(fileS.toDouble() / 1024).toString() + "KB"
        } else if (fileS < 1073741824) {
            df.format(fileS.toDouble() / 1048576).toString() + "MB"
        } else {
            df.format(fileS.toDouble() / 1073741824).toString() + "GB"
        }
        return fileSizeString
    }

}

/*
 * Records a short video from the camera opened at construction while the record button is held,
 * then offers it for confirmation. Pressing the button starts a Handler tick every 10 * maxSec ms:
 * the fifth tick calls startRecord, each tick advances the progress bar, and lifting the finger or
 * reaching tick 100 calls stopRecord. stopRecord rejects takes under 10 ticks with a toast;
 * otherwise it stops the MediaRecorder, relocks the camera and calls playRecord, which opens a
 * VideoPlayDialog on the saved MP4. cameraRelocked carries the camera's lock state between takes,
 * and onDestroy frees whatever is still held.
 */
package com.welverex.lzm.ts.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.util.getScreenWidth
import com.orhanobut.logger.Logger
import com.welverex.lzm.ts.R
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.abs
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class VideoRecordDialog : DialogFragment() {
    private lateinit var mSurfaceHolder: SurfaceHolder
    /**
     * Sets both the tick length and the limit: ticks are 10 * 15 = 150 ms apart, and 100 ticks
     * take 15000 ms, which is maxSec seconds.
     */
    private val maxSec = 15
    /**
     * True only from startRecord onward, and reset when prepare or start fails or stopRecord runs;
     * stopRecord uses it to decide whether there is a recorder to stop.
     */
    private var mStartedFlag = false
    private var mRecorder: MediaRecorder? = null
    /**
     * Becomes true once a recorder has been created, so onDestroy knows to release it.
     */
    private var recorderReleaseEnable = false
    var onVideoListener: ((List<String>) -> Unit)? = null
    private lateinit var path: String
    private var dirPath: String? = null
    /**
     * Gates the stopPreview and release of the camera in onDestroy.
     */
    private var cameraReleaseEnable = true

//    0表示后置 1表示前置
    private var cameraPosition = 0
    /**
     * Runs when the fragment object is constructed, before any view exists, so the camera is held
     * from then until onDestroy releases it.
     */
    private var mCamera: Camera? = Camera.open(0)

    private var startTime: Long=0L
    private var stopTime: Long=0L

    /**
     * Number of 150 ms ticks since the last ACTION_DOWN; stopRecord and playRecord judge the
     * take's length by it.
     */
    private var timer: Int = 0
    private var cameraRelocked: Boolean = false
    /**
     * Set when the 15 s limit stops the recording, so the later finger lift does not call
     * stopRecord a second time.
     */
    private var timeCompleteFlag: Boolean = false

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the dialog.
     */
    var handler: Handler = Handler()
    var runnable: Runnable = object : Runnable {
        override fun run() {
            timer++
            if (timer < 100) {
                // Recording begins 5 ticks (750 ms) after the press, so a short tap never opens
                // the recorder.
                if (timer == 5) {
                    startRecord()
                }
                val mp: MaterialProgressBar = requireView().findViewById(R.id.mProgress)
                // The bar shows the tick count directly; the last value set is 99, because tick
                // 100 takes the else branch.
                mp.progress = timer
                handler.postDelayed(this, 10L * maxSec)
                Logger.d("===========timer==$timer")
            } else {
                timeCompleteFlag = true
                Log.d("到最大拍摄时间", "")
                stopRecord()
                System.currentTimeMillis()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isCancelable = true
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCamera()
        // Returning true consumes the touch so that this listener also receives the matching
        // ACTION_UP.
        requireView().findViewById<Button>(R.id.mBtnRecord).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                Log.d("点击屏幕",event!!.action.toString())
                if (event.action==MotionEvent.ACTION_DOWN) {
                    timeCompleteFlag=false
                    timer = 0
                    // Resets the counters for a new take; the first tick runs 150 ms after the
                    // press.
                    handler.postDelayed(runnable, 10L * maxSec)
                }
                if(event.action==MotionEvent.ACTION_UP && !timeCompleteFlag){
                    stopRecord()
                }
                return true
            }
        })
    }

    private fun initCamera() {
        val surfaceView = requireView().findViewById<SurfaceView>(R.id.mSurfaceview)
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Stops the ticks once the preview surface is gone, so no further progress updates
                // or startRecord calls happen.
                handler.removeCallbacks(runnable)
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    mSurfaceHolder = holder
                    mCamera!!.setPreviewDisplay(mSurfaceHolder)
                    setStartPreview()
                } catch (e: RuntimeException) {
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }
        })
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        // Sized before super.onResume so the dialog window fills the whole screen.
        dialog?.window?.setLayout(requireContext().getScreenWidth(), requireContext().getScreenHeight())
        super.onResume()
    }

    fun show(context: Context, manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (recorderReleaseEnable) {
            mRecorder?.release()
        }
        if (cameraReleaseEnable) {
            mCamera?.stopPreview()
            mCamera?.release()
        }
    }


    private fun setStartPreview() {
        try {
            mCamera?.setPreviewDisplay(mSurfaceHolder)
            // Rotates the preview by 90 degrees; setOrientationHint(90) below applies the same
            // rotation to the recorded file.
            mCamera?.setDisplayOrientation(90)
            val parameters = mCamera!!.parameters
            val point = getPreviewSize()
            parameters.setPreviewSize(point.first, point.second)
            if (cameraPosition == 0) {
                // Continuous focus is used only while cameraPosition is 0, its starting value; any
                // other position gets fixed focus.
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            } else {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_FIXED
            }
            parameters.pictureFormat = ImageFormat.JPEG
            parameters.previewFormat = ImageFormat.NV21
            parameters.jpegQuality = 100
            try {
                // Kept in its own try so that an unsupported parameter does not skip startPreview
                // below.
                mCamera?.parameters = parameters
            } catch (e: RuntimeException) {
            }
            mCamera?.startPreview()
            mCamera?.cancelAutoFocus()
            if (cameraPosition == 0) {
                // MediaRecorder.setCamera needs an unlocked camera, so the camera is unlocked
                // here, right after the preview starts.
                mCamera?.unlock()
            }
        } catch (e: Exception) {
        }
    }

    private fun releaseCamera() {
        if (mCamera != null) {
            mCamera?.setPreviewCallback(null)
            mCamera?.stopPreview()
            mCamera?.release()
            mCamera = null
        }
    }

    //开始录制
    private fun startRecord() {
        // cameraRelocked is true after a finished recording has locked the camera again, so it
        // must be unlocked before the next recorder takes it.
        if (cameraRelocked) {
            mCamera?.unlock()
        }
        if (!mStartedFlag) {
            mStartedFlag = true
            val recordBtnLayout: LinearLayout = requireView().findViewById(R.id.mLlRecordBtn)
            recordBtnLayout.visibility = View.VISIBLE
            val mp: MaterialProgressBar = requireView().findViewById(R.id.mProgress)
            mp.visibility = View.VISIBLE
            recorderReleaseEnable = true
            mRecorder = MediaRecorder()
            //这里很重要 重置一下
            mRecorder?.reset()
            mRecorder?.setCamera(mCamera)
            //该两项需要放在setOutputFormat之前
            mRecorder?.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            mRecorder?.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            //输出格式为mp4
            mRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            //音频编码 需要放在setOutputFormat之后
            mRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            //视频编码 需要放在setOutputFormat之后
            mRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            //分辨率
            mRecorder?.setVideoSize(1920, 1080)
            //每秒视频帧率
            mRecorder?.setVideoFrameRate(30)
            //视频流码率   码率（码流）越高，画质越高
            mRecorder?.setVideoEncodingBitRate(3 * 1024 * 1024)
            //需要放在setOutputFormat之后
            mRecorder?.setOrientationHint(90)
            // The recorder's own limit is 30 s, so the 15 s tick limit always ends the take first.
            mRecorder?.setMaxDuration(30000)
            //输出路径
            path = context?.filesDir?.absolutePath + File.separator + "VideoRecorder"
            var file = File(path)
            if (!file.exists()) {
                file.mkdir()
            }
            dirPath = file.absolutePath
            path = "${file.absolutePath}/${getDate()}.mp4"
            mRecorder?.setOutputFile(path)
            try {
                //准备、开始
                mRecorder?.prepare()
            } catch (e: Exception) {
                // After a failed prepare mRecorder is null, so the start call below does nothing
                // and stopRecord later takes its not-started path.
                mRecorder?.release()
                mRecorder = null
                mStartedFlag = false
            }

            try {
                mRecorder?.start()
            } catch (e: Exception) {
                mRecorder?.release()
                mRecorder = null
                mStartedFlag = false
            }

            startTime=System.currentTimeMillis()
        }
    }

    //停止录制
    private fun stopRecord() {
        handler.removeCallbacks(runnable)
        // Under 10 ticks means the finger lifted within about 1.5 s of the press; since recording
        // began at tick 5, at most about 750 ms was captured.
        if(timer<10){
            val mp: MaterialProgressBar = requireView().findViewById(R.id.mProgress)
            mp.progress = 0
            if (mStartedFlag) {
                mStartedFlag = false
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid data was
                    // recorded; catching it lets the release below still run.
                    mRecorder?.stop()
                } catch (e: RuntimeException) {
                }
                mRecorder?.release()
                mRecorder = null
                try {
                    mCamera?.lock()
                    cameraRelocked = true
                } catch (e: RuntimeException) {
                }
            }
            // Setting this true keeps onDestroy's stopPreview and release of the camera.
            cameraReleaseEnable=true
            TipManager.showToast(context, "拍摄时长最短3秒，请重新拍摄")
            return
        }
        // Reaching this point means at least 10 ticks passed, so startRecord was called; the flag
        // is false only when prepare or start failed.
        if (!mStartedFlag) {
            requireView().findViewById<MaterialProgressBar>(R.id.mProgress).progress = 0
            return
        }
        if (mStartedFlag) {
            mStartedFlag = false
            handler.removeCallbacks(runnable)
            stopTime = System.currentTimeMillis()
            try {
                mRecorder?.stop()
                mRecorder?.release()
                mRecorder = null
                // Relocking returns the camera from the recorder to this dialog; cameraRelocked
                // records that it must be unlocked again.
                mCamera?.lock()
                cameraRelocked = true
                cameraReleaseEnable = true
            } catch (e: RuntimeException) {
            }

        }

        // Reached only after a started recording was stopped, so path names the finished file.
        playRecord()
    }

    private fun playRecord() {
        val mp: MaterialProgressBar = requireView().findViewById<View>(R.id.mProgress) as MaterialProgressBar
        mp.progress = 0
        // At exactly 10 ticks stopRecord has already moved past its short-take check, but this
        // check is strict, so that case still gets the toast and no playback.
        if (timer > 10) {
            context?.let {
                (it as? FragmentActivity)?.let { activity ->
                    val fragmentTag = VideoPlayDialog::class.java.simpleName
                    // Any earlier playback dialog with the same tag is removed at once, so only
                    // one is on screen.
                    val oldFragment = activity.supportFragmentManager.findFragmentByTag(fragmentTag) as? VideoPlayDialog
                    if (oldFragment != null) {
                        activity.supportFragmentManager.beginTransaction().remove(oldFragment).commitNowAllowingStateLoss()
                    }
                    val videoPlayDialog = VideoPlayDialog().apply {
                        // The file is reported only when the playback dialog invokes this listener
                        // with true; the callback receives a one-element list with the path, and
                        // this dialog then closes.
                        onAgreeListener = { b: Boolean ->
                            if (b) {
                                val list = ArrayList<String>().apply {
                                    add(this@VideoRecordDialog.path)
                                }
                                this@VideoRecordDialog.onVideoListener?.invoke(list)
                                this@VideoRecordDialog.dismiss()
                            }
                        }
                    }
                    context?.let { ctx ->
                        videoPlayDialog.show(ctx, activity.supportFragmentManager, fragmentTag, path, isShow = true, isUpload = false)
                    }
                }
            }

        }else{

            TipManager.showToast(context, "拍摄时长最短3秒，请重新拍摄")

        }
    }



    fun getDate(): String{
        val ca = Calendar.getInstance();
        val year = ca.get(Calendar.YEAR);           // 获取年份
        val month = ca.get(Calendar.MONTH);         // 获取月份
        val day = ca.get(Calendar.DATE);            // 获取日
        val minute = ca.get(Calendar.MINUTE);       // 分
        val hour = ca.get(Calendar.HOUR);           // 小时
        val second = ca.get(Calendar.SECOND);       // 秒

        // The leading empty string makes every + a string append instead of integer addition. The
        // fields are joined with no separators or zero padding; MONTH is zero-based, so index 2
        // appends "3", and HOUR is the 12-hour field, from 0 to 11.
        val date = "" + year + (month + 1) + day + hour + minute + second;
        return date
    }

    private fun getPreviewSize(): Pair<Int, Int> {
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val w = display.width
        val h = display.height
        val point = Point(w, h)
        val parameters = mCamera!!.parameters
        // Used as the result when the camera reports no preview sizes.
        var width = 1920
        var height = 1080
        var dif = Integer.MAX_VALUE
        for (next in parameters.supportedPreviewSizes) {
            val font = next.width
            val back = next.height
            // Camera sizes are given in landscape, so size width is compared with screen height
            // and size height with screen width. For a 1080x2340 screen, 1920x1080 scores
            // |1920-2340| + |1080-1080| = 420, while 2340x1080 scores 0 and ends the loop at once.
            val curDif = abs(font - point.y) + abs(back - point.x)
            if (curDif == 0) {
                width = font
                height = back
                break
            } else if (dif > curDif) {
                dif = curDif
                width = font
                height = back
            }
        }
        return Pair(width, height)
    }
}

/*
 * Reads a "path" extra, turns it into a Uri and logs both, then half a second later builds a
 * MediaPlayer for that Uri only to log it and release it. The SurfaceView callback stores the
 * holder once the surface exists, and nothing else here reads it.
 */
package com.welverex.lzm.ts.ui

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.SurfaceHolder
import android.view.SurfaceView

import androidx.appcompat.app.AppCompatActivity

import com.orhanobut.logger.Logger
import com.welverex.lzm.ts.R

class VideoTestKtActivity : AppCompatActivity() {

    private lateinit var mMediaPlayer: MediaPlayer
    private lateinit var mSurfaceHolder: SurfaceHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_test_kt)
        mMediaPlayer = MediaPlayer()
        val mSurfaceviewView = findViewById<SurfaceView>(R.id.mSurfaceview)
        val surfaceHolder = mSurfaceviewView.holder
        surfaceHolder.addCallback(object: SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // The lateinit field gets its value only here, so any read before the surface is
                // created throws.
                mSurfaceHolder = holder
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }

        })
        // This is null when the launching intent carries no "path" extra.
        val path = intent.getStringExtra("path")
        Logger.d("================path===$path")
        mMediaPlayer.reset()
        val parse = Uri.parse(path)
        Logger.d("================uri===$parse")
        // Create a player for the uri after a short delay and log it
        Handler().postDelayed({
            // create returns null when the Uri cannot be prepared, so release uses a safe call.
            val create = MediaPlayer.create(this, parse)
            Logger.d("==========mMediaPlayer===$create")
            create?.release()
        }, 500)
    }
}

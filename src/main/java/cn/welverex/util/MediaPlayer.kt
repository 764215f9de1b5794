package cn.welverex.util

import android.content.Context
import android.media.MediaPlayer

var mMediaPlayer: MediaPlayer? = null
fun Context.playStartMp3(raw: Int, listener: ((MediaPlayer) -> Unit)?) {
    // Only one player is kept; the previous one is released before being replaced, so a new call cuts
    // off any sound still playing.
    mMediaPlayer?.release()
    mMediaPlayer = MediaPlayer.create(this, raw)
    mMediaPlayer?.start()
    mMediaPlayer?.setOnCompletionListener(listener?.let { MediaPlayer.OnCompletionListener(it) })
}

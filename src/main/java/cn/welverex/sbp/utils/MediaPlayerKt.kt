@file:JvmName("MediaPlayerKt")

package cn.welverex.sbp.utils

import android.content.Context
import android.media.MediaPlayer

import androidx.annotation.RawRes

/**
 * Shared file-level player, so only one sound plays at a time across all callers.
 */
var mMediaPlayer: MediaPlayer? = null

fun Context.playStartMp3(@RawRes raw: Int, listener: ((MediaPlayer) -> Unit)?) {
    // Releases the previous player before it is replaced by the new one.
    mMediaPlayer?.release()

    mMediaPlayer = MediaPlayer.create(this, raw)

    mMediaPlayer?.start()

    mMediaPlayer?.setOnCompletionListener(listener)

}

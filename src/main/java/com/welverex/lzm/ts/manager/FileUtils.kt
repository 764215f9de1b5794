/*
 * Copies a finished download into the shared Movies directory and broadcasts a media-scan request
 * so gallery apps list it.
 */
package com.welverex.lzm.ts.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment

import java.io.File

/**
 * Puts downloaded files where the user's gallery finds them.
 */
object FileUtils {

    /**
     * Copies the video into the public Movies folder and asks the media scanner to index it.
     */
    fun saveVideo(context: Context?, file: File) {
        if (context == null || !file.exists()) return
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        dir.mkdirs()
        val target = File(dir, file.name)
        // Overwrites any file of the same name there. A missing context or source file returns
        // earlier, before any copy.
        file.copyTo(target, true)
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)))
    }
}

/*
 * Opens the file at the given path; a missing file throws FileNotFoundException rather than
 * returning null.
 */
package cn.welverex.lzm.common.net.loader

import android.content.Context

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

class LocalFileLoader(
    val path: String
): ResourceLoader<String> {

    @Throws(FileNotFoundException::class)
    override fun load(context: Context): InputStream? {
        return FileInputStream(File(path))
    }
}

/*
 * Helpers built around the app cache directory: they write bytes and bitmaps to files, hash files
 * with MD5, format sizes, and manage one cached splash image. The splash image's source URL is
 * kept in SpAccessor under splash_img_url. saveSplash does nothing when the URL matches. Otherwise
 * it clears the splash folder through getSplashFileAddress, writes a JPEG and then stores the URL.
 */
package cn.welverex.lzm.scaffold.util

import android.content.Context
import android.graphics.Bitmap

import cn.welverex.lzm.common.data.SpAccessor

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 文件工具
 */
object FileUtl {
    const val _1_KB: Long = 1024 * 1024
    const val _1_MB: Long = 1024 * 1024 * 1024
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US)
    private val date: Date = Date()

    /**
     * 获取缓存文件目录
     */
    fun getCacheFileDir(context: Context): String = context.externalCacheDir?.path ?: context.cacheDir.path

    /**
     * 获取缓存文件目录
     */
    fun getCacheFile(context: Context) = File(context.externalCacheDir?.path ?: context.cacheDir.path)

    /**
     * 根据byte数组，生成文件
     * @param bfile byte源数据
     * @param filePath 文件生成目录
     * @param fileName 文件名称
     */
    fun saveFile(bfile: ByteArray?, filePath: String, fileName: String): File? {
        var bos: BufferedOutputStream? = null
        var fos: FileOutputStream? = null
        var file: File? = null
        try {
            val dir = File(filePath)
            if (!dir.exists() || dir.isDirectory) {// 判断文件目录是否存在
                dir.mkdirs()
            }
            // The name is joined with a slash, so filePath should have no trailing separator.
            file = File(filePath + "/" + fileName)
            fos = FileOutputStream(file)
            bos = BufferedOutputStream(fos)
            bos.write(bfile)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Closing happens outside the write block, so it also runs after a failed write. The
        // returned File is non-null once it has been built, even if writing failed.
        try {
            bos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }

    /**
     * @param file 计算MD5的文件
     * @return MD5计算结果：32字节字符串
     */
    fun getFileMD5(file: File): String? {
        if (!file.isFile) {
            return null
        }
        val digest: MessageDigest
        var `in`: FileInputStream? = null
        val buffer = ByteArray(1024)
        var len: Int
        try {
            digest = MessageDigest.getInstance("MD5")
            `in` = FileInputStream(file)
            while (true) {
                // Reads in 1024-byte chunks until read returns -1 at end of file.
                len = `in`.read(buffer, 0, 1024)
                if (len == -1) {
                    break
                }
                digest.update(buffer, 0, len)
            }
            `in`.close()
            // Signum 1 makes the digest positive. toString(16) drops leading zeros, so padStart
            // brings it back to 32 hex digits; a digest starting 0x0a prints as a, then is padded
            // to 0a.
            return BigInteger(1, digest.digest()).toString(16).padStart(32, '0')
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    fun getFileLength(file: File) =
            if (file.exists() && file.isFile) file.length() else 0L

    /**
     * Lengths under 1024 print as bytes, values up to _1_KB divide once and larger values divide
     * twice. For example, 2048 gives 2.0KB.
     */
    fun getFileSize(length: Long): String =
            if (length < 1024) {
                "${length}B"
            } else if (length <= _1_KB) {
                "${length / 1024f}KB"
            } else {
                "${(length / 1024f) / 1024}MB"
            }

    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, file: File?) {
        // Writes JPEG at quality 100. Any IOException from opening or writing is passed to the
        // caller.
        val bos = BufferedOutputStream(FileOutputStream(file))
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        bos.flush()
        bos.close()
    }

    fun getSplashFile(context: Context): File {
        val splashPath = getCacheFileDir(context) + "/splash"
        val file = File(splashPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return File(splashPath, "splash_img.jpg")
    }

    /**
     * Unlike getSplashFile, this first empties an existing splash folder, which also clears the
     * stored URL.
     */
    fun getSplashFileAddress(context: Context): File {
        val splashPath = getCacheFileDir(context) + "/splash"
        val file = File(splashPath)
        if (!file.exists()) {
            file.mkdirs()
        } else {
            deleteSplash(context)
        }
        return File(splashPath, "splash_img.jpg")
    }

    @Throws(IOException::class)
    fun saveSplash(bitmap: Bitmap, context: Context, imgUrl: String) {
        val originalUrl = SpAccessor.getString("splash_img_url", "")
        // A matching URL is treated as already saved, so no file is written.
        if (originalUrl == imgUrl)
            return
        saveBitmap(bitmap, getSplashFileAddress(context))
        // The URL is stored only after saveBitmap returns, so a failed write never records the new
        // URL.
        SpAccessor.put("splash_img_url", imgUrl)
    }

    fun deleteSplash(context: Context) {
        // The URL is cleared first so that saveSplash does not skip a later save of the same
        // image.
        SpAccessor.put("splash_img_url", "")
        val splashPath = getCacheFileDir(context) + "/splash"
        val splashFile = File(splashPath)
        if (splashFile.exists() && splashFile.isDirectory) {
            // Only plain files are deleted; subfolders are left in place.
            splashFile.listFiles().forEach {
                if (it.isFile)
                    it.delete()
            }
        }
    }
}

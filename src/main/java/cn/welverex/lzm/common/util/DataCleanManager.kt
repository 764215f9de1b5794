package cn.welverex.lzm.common.util

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 缓存大小与清理
 */
object DataCleanManager {

    /**
     * The size of everything under [file], as text such as "0K", "512.00KB" or "1.25MB".
     */
    @Throws(Exception::class)
    fun getCacheSize(file: File): String = getFormatSize(getFolderSize(file).toDouble())

    /**
     * Deletes everything under [filePath]; the folder itself (or a file at that path) goes too
     * only when [deleteThisPath] is set. A path that does not exist is left alone.
     */
    fun deleteFolderFile(filePath: String, deleteThisPath: Boolean) {
        if (filePath.isEmpty()) return
        val file = File(filePath)
        if (!file.exists()) return
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteFolderFile(it.absolutePath, true) }
        }
        if (deleteThisPath) {
            file.delete()
        }
    }

    private fun getFolderSize(file: File): Long {
        if (!file.isDirectory) return file.length()
        return file.listFiles()?.sumOf { getFolderSize(it) } ?: 0L
    }

    private fun getFormatSize(size: Double): String {
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0K"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return format(kiloByte) + "KB"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return format(megaByte) + "MB"
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            return format(gigaByte) + "GB"
        }
        return format(teraBytes) + "TB"
    }

    private fun format(value: Double): String =
        BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString()
}

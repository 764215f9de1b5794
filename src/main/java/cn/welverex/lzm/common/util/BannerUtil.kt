/*
 * Turns banner data into plain URL collections. A comma-separated string, a BannerInfoEntity list
 * or a BannerUrl list each becomes an array or list of image URLs in input order.
 */
package cn.welverex.lzm.common.util

import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.BannerUrl

import com.google.gson.Gson

object BannerUtil {

    private val gson = Gson()

    /**
     * 1,2,3,... -> array<String>
     */
    fun convert(imgUrls: String?): Array<String>? {
        return if (imgUrls.isNullOrEmpty()) {
            null
        } else {
            // Splits without trimming, so "a, b" keeps the space in " b".
            imgUrls.split(",").toTypedArray()
        }
    }

    /**
     * bannerInfo -> array<String>
     */
    fun convertInfo(infos: List<BannerInfoEntity>?): Array<String?>? {
        infos ?: return null

        return arrayOfNulls<String>(infos.size).apply {
            for (index in indices) {
                set(index, infos[index].imageUrl)
            }
        }
    }

    fun convertToList(infos: List<BannerUrl>?): List<String> {
        // A null list gives a new empty list instead of null.
        infos ?: return ArrayList<String>()

        ArrayList<String>().apply {
            for (ss in infos) {
                add(ss.originalUrl)
            }
            return this
        }

    }
}

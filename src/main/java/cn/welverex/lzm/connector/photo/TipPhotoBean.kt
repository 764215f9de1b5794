/*
 * Serializable pairing of optional tip text with an optional picked picture.
 */
package cn.welverex.lzm.connector.photo

import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureBean
import java.io.Serializable

data class TipPhotoBean(
        val tip: String?,
        var pictureBean: PictureBean? = null
) : Serializable

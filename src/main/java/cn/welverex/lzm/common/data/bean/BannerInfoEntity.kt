package cn.welverex.lzm.common.data.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A banner or ad entry: its picture, what a tap opens (jumpType and jumpId, or infoUrl) and the
 * page colour behind it.
 */
@Parcelize
data class BannerInfoEntity(
    var id: Int = 0,
    var title: String? = null,
    var imageUrl: String = "",
    var infoUrl: String? = null,
    var jumpType: Int = 0,
    var jumpId: Int = 0,
    var shareType: Int = 0,
    var bgColor: Int = 0
) : Parcelable

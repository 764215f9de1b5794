/*
 * Serializable form field record: the constructor vals hold the fixed template attributes, and the
 * vars hold what the user supplies (entered value, picked images, video state, address parts),
 * which the form extension helpers read and mutate.
 */
package cn.welverex.lzm.connector.form

import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.TipPhotoBean

import java.io.Serializable
import java.util.ArrayList

/**
 * imgList starts as an empty ArrayList, but callers may set it to null.
 */
data class FormTemplateEntity(
        val fieldElementCode: Int,
        val fieldElementId: Int,
        val fieldName: String,
        val fieldTip: String,
        val fieldId: String,
        val fieldValue: String?,
        val isHidden: Int,
        val isRequired: Int,
        val oindex: Int,
        val remark: String? = null,
        var value: String? = null,
        var videoNativePath: String? = null,
        var videoUploaded: Boolean = false,
        var imgList: MutableList<FeedBackImg>? = ArrayList(),
        var tipPhotoList: List<TipPhotoBean>? = null,
        var addressProvince: String? = null,
        var addressDetail: String? = null,
        var isNotEmpty: Boolean = false,
) : Serializable

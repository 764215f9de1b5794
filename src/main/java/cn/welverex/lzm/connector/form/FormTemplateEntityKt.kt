/*
 * Extension helpers that turn a FormTemplateEntity's flags and element code into validation and
 * upload decisions. checkRequired gates checkImg and checkTipImage, where true means required
 * images are missing. waitUpload can first copy tip photos into imgList, and checkNumber clamps
 * value in place using the range parsed from fieldValue.
 */
@file:JvmName("FormTemplateEntityKt")

package cn.welverex.lzm.connector.form

import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.TipPhotoBean
import cn.welverex.lzm.connector.photo.toFeedBackImg

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.math.BigDecimal

import org.json.JSONException

/**
 * A shared parser, built on first use, for the JSON in fieldValue.
 */
private val gson by lazy { Gson() }

/**
 * Only the exact flag values count: isRequired 1 means required, and isHidden 0 means shown.
 */
fun FormTemplateEntity.required():Boolean = isRequired == 1
fun FormTemplateEntity.show():Boolean = isHidden == 0

fun FormTemplateEntity.checkRequired(): Boolean {
    // element codes 101 and 901 are exempt from the required check
    if (fieldElementCode == 101) return false
    if (fieldElementCode == 901) return false
    if (!required()) return false
    if (!show()) return false
    return true
}

fun FormTemplateEntity.checkHasInput(): Boolean {
    return isNotEmpty
}

fun FormTemplateEntity.convertTipPhotoList() {
    // 113: image upload with tips
    if (fieldElementCode != 113) return
    val list = tipPhotoList?.mapNotNull {
        it.pictureBean?.toFeedBackImg()
    }
    // An empty or null conversion leaves imgList as it was instead of clearing it.
    if (list.isNullOrEmpty()) return
    if (imgList == null) {
        imgList = ArrayList<FeedBackImg>()
    }
    imgList?.clear()
    imgList?.addAll(list)
}


fun FormTemplateEntity.checkImg(): Boolean {
    if (!checkRequired()) {
        return false
    }

    // 111: plain image upload
    if (fieldElementCode != 111) {
        return false
    }

    // True signals missing input: a null or empty list on a required, visible plain image field.
    return imgList.isNullOrEmpty()
}

fun FormTemplateEntity.checkTipImage(): Boolean {
    if (!checkRequired()) {
        return false
    }

    if (fieldElementCode != 113) {
        return false
    }

    if (fieldValue.isNullOrEmpty()) return false

    // A JSONException gives a null config, which ends the check with false.
    val config = try {
        gson.fromJson(fieldValue, FormUploadImgWithTipFieldValue::class.java)
    } catch (e: JSONException) {
        null
    }
    val uploader = config?.uploader
    if (uploader.isNullOrEmpty()) return false

    // A tip photo whose tip text is set but whose picture has no path counts as missing.
    if (tipPhotoList.orEmpty().any { !it.tip.isNullOrEmpty() && it.pictureBean?.path.isNullOrEmpty() }) return true

    // Otherwise the counts must match; three uploader entries against two tip photos returns true.
    return uploader.size != (tipPhotoList?.size ?: 0)
}

fun FormTemplateEntity.waitUpload(convert: Boolean = false): Boolean {
    if (convert) {
        convertTipPhotoList()
    }
    if (this.isImg()) {
        // Any image not yet uploaded keeps the field pending; a null or empty list does not.
        if (imgList.orEmpty().any { !it.isUploaded }) {
            return true
        }
    }
    return false
}

fun FormTemplateEntity.waitVideoUpload(convert: Boolean = false): Boolean {
    return isVideo() && videoNativePath != null && !videoUploaded
}

fun FormTemplateEntity.isVideo(): Boolean {
    // 116: video upload
    return fieldElementCode == 116
}

fun FormTemplateEntity.isImg(): Boolean {
    return when (fieldElementCode) {
        111,
        113,
        -> true
        else -> false
    }
}

fun FormTemplateEntity.checkNumber() {
    // 107: number input, clamped to the configured range
    if (fieldElementCode != 107) {
        return
    }
    if (value.isNullOrEmpty()) return
    try {
        val numberValue: NumberValueEntity = gson.fromJson(fieldValue, object : TypeToken<NumberValueEntity>() {}.type)
        val decimal = BigDecimal(value!!)
        // With maxValue 100 and numberType 1, value "150" becomes "100". Other number types write
        // the bound as a float string.
        if (decimal.compareTo(BigDecimal(numberValue.minValue.toString())) < 0) {
            value = if (numberValue.numberType == 1) numberValue.minValue.toInt().toString() else numberValue.minValue.toFloat().toString()
        } else if (decimal.compareTo(BigDecimal(numberValue.maxValue.toString())) > 0) {
            value = if (numberValue.numberType == 1) numberValue.maxValue.toInt().toString() else numberValue.maxValue.toFloat().toString()
        }
    } catch (e: Exception) {
    }
}

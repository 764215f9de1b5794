/*
 * Decodes a TicketTrackEntity's JSON text fields with the shared gson instance and caches each
 * result in the entity's matching var field, so later calls skip parsing. getIcon turns a decoded
 * icon entity into drawable resource ids. A null source string leaves its cache null, so decoding
 * is retried on every call.
 */
@file:JvmName("TicketTracesBeanKt")

package cn.welverex.sbp.bean.home.order

import cn.welverex.sbp.R
import cn.welverex.sbp.config.gson
import com.google.gson.reflect.TypeToken

fun TicketTrackEntity.valuationGrade(): TicketEvaluationGrade? {
    if (evaluation == null) {
        evaluation = evaluationGrade?.let {
            gson.fromJson(
                it,
                TicketEvaluationGrade::class.java
            )
        }
    }
    return evaluation
}

fun TicketTrackEntity.covertIconUrl(): TicketTrackIconEntity? {
    if (iconEntity == null) {
        iconEntity = iconUrl?.let {
            gson.fromJson(
                it,
                TicketTrackIconEntity::class.java
            )
        }
    }
    return iconEntity
}

fun TicketTrackIconEntity?.getIcon(): Triple<Int?, Int?, String>? {
    if (this == null) return null
    // A null or non-numeric iconUrl gives null instead of throwing, so no numbered icon is chosen
    // from it.
    val iconNumber = try {
        iconUrl?.toInt()
    } catch (e: Exception) {
        null
    }
    val iconRes: Int? = when (iconType) {
        10,20,29 -> R.mipmap.lzm_wg_xq_chenggong
        11,21 -> R.mipmap.lzm_wg_xq_daipaidan
        12,22 -> R.mipmap.lzm_wg_xq_yjjue
        13,23 -> R.mipmap.lzm_wg_zj
        else -> null
    }
    // The triple holds a numbered icon, a status icon chosen by iconType, and text only for types
    // 10 to 13. Example: iconType 21 with iconUrl "3" gives (lzm_wg_shr, lzm_wg_xq_daipaidan, ""),
    // while number 7 gives null.
    return when (iconType) {
        in 10..13 -> {
            Triple(null, iconRes, iconUrl ?: "")
        }

        else -> {
            // any type from 20 upwards may carry a numbered icon
            if (iconType >= 20 && iconNumber is Int && iconNumber in 1..8)
                when (iconNumber) {
                    1 -> Triple(R.mipmap.lzm_wg_kfzx, iconRes, "")
                    2 -> Triple(R.mipmap.lzm_wg_bmsh, iconRes, "")
                    3 -> Triple(R.mipmap.lzm_wg_shr, iconRes, "")
                    4 -> Triple(R.mipmap.lzm_wg_xq_chaosong, iconRes, "")
                    5 -> Triple(R.mipmap.lzm_wg_xq_chaosong_1, iconRes, "")
                    6 -> Triple(R.mipmap.lzm_wg_xq_pl2, iconRes, "")
                    8 -> Triple(R.mipmap.lzm_icon_pingjia, iconRes, "")
                    else -> null
                }
            else if (iconType in 20..23) {
                Triple(R.mipmap.lzm_wg_kfzx, iconRes, "")
            } else null
        }
    }
}


fun TicketTrackEntity.covertMember(): List<TicketTrackMemberEntity?>? {
    if (members == null) {
        val listType = object : TypeToken<List<TicketTrackMemberEntity?>?>() {}.type
        // A null parse result becomes an empty list, so the cache is filled and parsing is not
        // repeated.
        members = gson.fromJson(
            member, listType
        ) ?: listOf()
    }
    return members
}

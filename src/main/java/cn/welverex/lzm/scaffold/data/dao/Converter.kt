/*
 * Lets Room keep a tab's page data in a text column by turning it into JSON and back, with one
 * Gson per converter instance.
 */
package cn.welverex.lzm.scaffold.data.dao

import androidx.room.TypeConverter

import cn.welverex.lzm.scaffold.data.bean.TabItemInfo

import com.google.gson.Gson

/**
 * Room converters of LzmDb: a tab's page data is stored as its JSON text.
 */
class Converter {
    private val gson = Gson()

    @TypeConverter
    fun fromPageData(value: TabItemInfo.PageData?): String? = value?.let { gson.toJson(it) }

    /**
     * Null text gives null page data; text that is not valid JSON for PageData makes Gson throw.
     */
    @TypeConverter
    fun toPageData(value: String?): TabItemInfo.PageData? =
        value?.let { gson.fromJson(it, TabItemInfo.PageData::class.java) }
}

/*
 * Room entity and Gson model for one server address, keyed by url.
 */
package cn.welverex.lzm.common.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * JSON "title" maps to the type column, stored as an ordinal via Converters. Because url is the
 * primary key, REPLACE inserts of the same url overwrite the row.
 */
@Entity(tableName = "server_address")
data class ServerAddress(
    @PrimaryKey
    @SerializedName("url")
    @ColumnInfo(name = "url")
    var url: String,
    @SerializedName("title")
    @ColumnInfo(name = "type")
    var type: AddressType,
    @SerializedName("active")
    @ColumnInfo(name = "active")
    var active: Boolean
)

/*
 * Room row keyed by type that holds one string, listSrt, with Gson using the same field names.
 */
package cn.welverex.sbp.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity
data class PatroListEntity(@PrimaryKey @SerializedName("type") var type: String,
                           @SerializedName("listSrt") var listSrt: String)

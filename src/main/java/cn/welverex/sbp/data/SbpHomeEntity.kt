package cn.welverex.sbp.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Keyed by type, so each type holds one cached listSrt.
 */
@Entity
data class SbpHomeEntity(@PrimaryKey @SerializedName("type") var type: String,
                         @SerializedName("listSrt") var listSrt: String)

/*
 * Room row keyed by pointId that holds a taskId and one string, listSrt, with Gson using the same
 * field names.
 */
package cn.welverex.sbp.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity
data class SignUpEntity(@PrimaryKey @SerializedName("pointId") var pointId: String,
                        @SerializedName("taskId") var taskId: String,
                        @SerializedName("listSrt") var listSrt: String)

/*
 * Room row keyed by taskId that holds one string, listSrt, with Gson using the same field names.
 */
package cn.welverex.sbp.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity
data class PatrolDetailEntity(@PrimaryKey @SerializedName("taskId") var taskId: String,
                              @SerializedName("listSrt") var listSrt: String)

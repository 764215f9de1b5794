/*
 * A serializable building entry with a name and a mutable boo flag.
 */
package cn.welverex.sbp.bean.temporary

import java.io.Serializable

data class TeamporaryProEntity(
        val buildingId: Int,
        val buildingName: String,
        val name: String,
        var boo: Boolean
) : Serializable

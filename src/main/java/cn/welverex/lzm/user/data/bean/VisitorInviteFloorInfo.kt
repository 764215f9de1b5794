/*
 * Holds one floor entry and builds its display label from floorName, or from actualFloorNo when
 * floorName is empty, with buildingName and a space in front when set. For example, "B" and 3 give
 * "B 3".
 */
package cn.welverex.lzm.user.data.bean

data class VisitorInviteFloorInfo(
    val buildingName: String = "",
    val actualFloorNo: Int = 0,
    val floorName: String = "",
    val floorId: Int = 0
) {
    fun fullName(): String {
        var floorName = floor()
        if (this.buildingName.isNotEmpty()) floorName = "${this.buildingName} $floorName"
        return floorName
    }

    private fun floor(): String {
        return if (this.floorName.isEmpty()) {
            actualFloorNo.toString()
        } else {
            this.floorName
        }
    }
}

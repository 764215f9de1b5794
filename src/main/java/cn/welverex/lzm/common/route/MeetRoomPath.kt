/*
 * Lists route path strings for the meeting room booking flow: the room list, date picking, room
 * reservation, reservation info and details, reservation and service record lists, and room
 * detail.
 */
package cn.welverex.lzm.common.route

/**
 * All values share the /meeting_room/ prefix, written with an underscore.
 */
object MeetRoomPath {
    /** 会议室预定入口 */
    const val MEETING_ROOM_ENTR = "/meeting_room/MeetingRoomListActivity"

    /** 选择时间 */
    const val MEETING_ROOM_RESERVE_DATE = "/meeting_room/ReserveDateActivity"

    /** 会议室预定列表 */
    const val MEETING_ROOM_RESERVE = "/meeting_room/MeetingRoomReserveListActivity"

    /** 会议室预定 */
    const val MEETING_ROOM_RESERVE_ROOM = "/meeting_room/ReserveRoomActivity"

    /** 会议室预定信息页面 */
    const val MEETING_ROOM_RESERVE_INFO = "/meeting_room/ReserveInfoActivity"

    /** 会议室预定详情 */
    const val MEETING_ROOM_RESERVE_DETAILS = "/meeting_room/ReserveRoomDetailsActivity"

    /** 服务记录 */
    const val MEETING_ROOM_SERVICE = "/meeting_room/MeetingRoomServiceListActivity"

    /**
     * 会议室详情
     */
    const val MEETING_ROOM_DETAIL = "/meeting_room/RoomDetailActivity"
}

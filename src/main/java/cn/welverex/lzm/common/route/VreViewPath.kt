package cn.welverex.lzm.common.route

/**
 * VRE视频通信模块 Module
 */
object VreViewPath {

    /**
     * 视频通信拨号邀请界面 路由地址
     */
    const val VRE_VIEW_VIDEO_CALL = "/vreView/VideoCallActivity"

    /**
     * 视频通信拨号振铃中(等待中)界面
     */
    const val VRE_VIEW_RING_ING = "/vreView/RingingActivity"

}

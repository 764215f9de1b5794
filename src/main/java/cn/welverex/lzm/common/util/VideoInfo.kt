package cn.welverex.lzm.common.util

//视频文件信息类
data class VideoInfo(val duration: Long,//视频时长
                     val width: Int,
                     val height: Int)

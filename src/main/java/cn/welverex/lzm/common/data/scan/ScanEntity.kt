package cn.welverex.lzm.common.data.scan

/**
 * What a scanned router code stands for: the project it belongs to, the business it opens, and
 * for an entrance code the time it stays valid.
 */
data class ScanEntity(
    var project: String? = null,
    var bizType: String? = null,
    var bizTitle: String? = null,
    var bizExt: BizExt = BizExt(),
    var jumpType: Int = 0,
    var jumpId: Int = 0,
    var infoUrl: String? = null
) {
    data class BizExt(
        var isRetainEntrance: Boolean = false,
        var startTime: Long = 0,
        var endTime: Long = 0
    )
}

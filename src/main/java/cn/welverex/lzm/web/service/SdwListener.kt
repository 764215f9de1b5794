/*
 * Callbacks SdwInterface uses to report a share or pass on a share bean.
 */
package cn.welverex.lzm.web.service

import cn.welverex.lzm.web.bean.SdwShareBean

interface SdwListener {
    fun sdwShare(share: Boolean)
    fun setSdwShareBean(sdwShareBean: SdwShareBean)
}

/*
 * Event that wraps one WebRightBtnAction as its only payload.
 */
package cn.welverex.lzm.common.event

import cn.welverex.lzm.common.data.bean.WebRightBtnAction

data class WebBtnEvent(val action: WebRightBtnAction)

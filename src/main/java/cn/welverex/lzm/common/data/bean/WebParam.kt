/*
 * Bundles the settings for one web page view: its URL or HTML fragment, title bar, caching,
 * reload, back button and right-side button, each with a default.
 */
package cn.welverex.lzm.common.data.bean

import java.io.Serializable

/**
 * Java serialization works here because every property type, including the WebRightBtnAction enum,
 * is serializable; rightIcon defaults to 0 and rightAction to None.
 */
data class WebParam(
    var url: String? = "",
    /**
     * html片段
     */
    var htmlSeg: String? = "",

    var showTitleBar: Boolean = true,
    var title: String? = "",
    var cache: Boolean = true,
    /**
     * 是否可以刷新页面
     */
    var canReload: Boolean = true,

    /**
     * 是否显示后退按钮
     */
    var showBack: Boolean = true,

    var rightText: String? = "",
    var rightIcon: Int = 0,
    var rightAction: WebRightBtnAction = WebRightBtnAction.None,
    var shareType: Int = 0,

    /**
     * 快递对应的订单号
     */
    var expressOrderSn: String? = null,

    var sbpTitle: String? = "",
    var sbpTimer: String? = ""
) : Serializable

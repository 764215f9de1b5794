package cn.welverex.lzm.connector.util

import android.view.View

/**
 * 流式布局条目bean
 */
data class FlexBoxChildItemBean(val columnNum: Float = 1f, val viewList: List<View>, val space: Int = 10)

/*
 * Back event for a web fragment; directFinish defaults to false.
 */
package cn.welverex.lzm.common.event

data class WebFragmentBackEvent(val directFinish: Boolean = false)

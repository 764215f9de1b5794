/*
 * Closed set of four fixed display styles for a view's status.
 */
package cn.welverex.sbp.adapter

sealed class ViewStatus {
  object NoActivatedStyle : ViewStatus()
  object NoSignStyle : ViewStatus()
  object SkipStyle : ViewStatus()
  object SignedStyle : ViewStatus()
}

/*
 * Room entity for one tab-bar entry in table tab_info, keyed by pageId, so each page id has at
 * most one row. It holds the title, normal and activated icons with their URLs, the page URL in
 * PageData, and badge state that defaults to no red dot and count 0.
 */
package cn.welverex.lzm.scaffold.data.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Tab item
 */
@Entity(tableName = "tab_info")
data class TabItemInfo(
    @PrimaryKey var pageId: Int,
    var title: String,

    var icon: String,
    var iconUrl: String,

    var activatedIcon: String,
    var activatedIconUrl: String,

    var pageData: PageData,

    var showRedDot: Boolean = false,
    var number: Int = 0) {

  data class PageData(
      var url: String)

  /**
   * Page ids run consecutively from 1001 to 1007 and serve as pageId values.
   */
  companion object {
    // 主页
    const val PAGE_ID_HOME: Int = 1001
    const val PAGE_ID_MALL: Int = 1002
    // 发现
    const val PAGE_ID_DISCOVERY: Int = 1003
    // 我的
    const val PAGE_ID_MINE: Int = 1004
    // H5
    const val PAGE_ID_H5: Int = 1005
    const val PAGE_ID_ENTRANCE: Int = 1006
    // 服务
    const val PAGE_ID_SERVICE: Int = 1007
  }
}

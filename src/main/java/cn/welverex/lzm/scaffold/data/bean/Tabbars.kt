/*
 * Pairs the tab list with one TitleColor shared by every tab.
 */
package cn.welverex.lzm.scaffold.data.bean

data class Tabbars(
    val titleColor: TitleColor,
    val tabs: List<TabItemInfo>)

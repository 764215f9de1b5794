/*
 * Lists the three choices for the web page's right-side button action.
 */
package cn.welverex.lzm.common.data.bean

enum class  WebRightBtnAction{
    None,Share,CallPhone

}

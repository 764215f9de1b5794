/*
 * Holds compile-time route strings under /ts/ for dialogs, activities, fragments and one
 * implementation class; the object keeps no state.
 */
package cn.welverex.lzm.common.route

object TsPath {

    /**
     * 地址选择器
     * 返回值为地址
     */
    const val TS_SELECT_ADDRESS_DIALOG = "/ts/SelectAddressDialog"

    /**
     * 地址选择器
     * 返回值为地址
     */
    const val TS_SELECT_SBP_ADDRESS_DIALOG = "/ts/SelectSbpAddressDialog"

    /**
     * Activity and fragment variants of the form routes are distinct strings, so each host type
     * has its own path.
     */
    const val TS_FORM_ACTIVITY = "/ts/FormActivity"
    const val TS_FORM_FRAGMENT = "/ts/FormFragment"
    const val TS_FORM_RECORD_ACTIVITY = "/ts/FormRecordAty"
    const val TS_FORM_RECORD_DETAIL_ACTIVITY = "/ts/FormRecordDetailAty"
    const val TS_FORM_RECORD_DETAIL_FRAGMENT = "/ts/FormRecordDetailFragment"

    /**
     * 通知公告
     */
    const val ANNOUNCEMENT_ENTR = "/ts/AnnouncementActivity"
    const val ANNOUNCEMENT_DETAIL = "/ts/AnnouncementDetailActivity"

    /**
     * 用户验证来访
     */
    const val USER_VERIFY_VISIT = "/ts/VerifyVisitActivity"

    /**
     * 编辑地址
     */
    const val TS_EDIT_MY_ADDRESS = "/ts/EditAddressActivity"

    /**
     * 连接wifi
     */
    const val CONNECT_WIFI = "/ts/ConnectWifiActivity"
    /**
     * Unlike the entries above, this names an implementation class rather than a screen.
     */
    const val ADDRESS_SERVICE_IMPL = "/ts/AddressServiceImpl"
}

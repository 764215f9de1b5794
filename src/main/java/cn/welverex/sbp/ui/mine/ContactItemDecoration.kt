package cn.welverex.sbp.ui.mine

/**
 * 通讯录列表分割线：与选人列表同一个
 */
typealias ContactItemDecoration = cn.welverex.sbp.ui.home.ContactItemDecoration

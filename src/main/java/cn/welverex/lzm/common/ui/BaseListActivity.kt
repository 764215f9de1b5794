/*
 * Base for lists without paging: setup() makes a new empty dataList before calling initLayout()
 * and setupRefreshLoadMore(), so both already see it.
 */
package cn.welverex.lzm.common.ui

import android.content.Context

/**
 * 有刷新不需要分页的页面使用
 */
abstract class BaseListActivity<T> : BaseActivity(), IListDataUi<T> {
    override fun getUiContext(): Context = this

    override var pageSize = 10

    override var pageNum = 1

    override fun setup() {
        dataList = ArrayList()
        initLayout()
        setupRefreshLoadMore()
    }
}

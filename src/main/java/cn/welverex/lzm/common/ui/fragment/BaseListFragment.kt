/*
 * Joins BaseFragment to IListDataUi with paging starting at page 1 and 10 items per page. setup()
 * creates an empty dataList before initLayout() and setupRefreshLoadMore(), so both can use the
 * list.
 */
package cn.welverex.lzm.common.ui.fragment

import android.content.Context
import cn.welverex.lzm.common.ui.IListDataUi

/***************
 ***************
 *借口联动
 ************
 ***********/
abstract class BaseListFragment<T> : BaseFragment, IListDataUi<T> {
    constructor() : super()

    constructor(contentLayoutId: Int) : super(contentLayoutId)

    override var pageSize: Int = 10
    override var pageNum: Int = 1

    override fun getUiContext(): Context? = context

    override fun setup() {
        dataList = ArrayList()
        initLayout()
        setupRefreshLoadMore()
    }
}

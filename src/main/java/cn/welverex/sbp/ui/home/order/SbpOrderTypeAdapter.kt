/*
 * Binds each HomeApplication row by putting its applicationName into tvOrderType.
 */
package cn.welverex.sbp.ui.home.order

import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.HomeApplication

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SbpOrderTypeAdapter : BaseQuickAdapter<HomeApplication, BaseViewHolder>(R.layout.item_order_type) {
    override fun convert(helper: BaseViewHolder?, item: HomeApplication?) {
        // If the item is null, the text is set to null.
        helper?.setText(R.id.tvOrderType, item?.applicationName)
    }
}

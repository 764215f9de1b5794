/*
 * Binds the generic search screen to tickets through a lazily created TicketAdapter, leaving
 * listDataLoad to subclasses.
 */
package cn.welverex.sbp.ui.search

import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.TicketAdapter
import cn.welverex.sbp.bean.home.TicketEntity

/**
 * 工单搜索
 */
abstract class TicketSearchAty : BaseSearchAty<TicketEntity>() {


    private val ticketAdapter by lazy { TicketAdapter(this) }

    override val adapter: MyBaseAdapter<TicketEntity>
        get() = ticketAdapter

}

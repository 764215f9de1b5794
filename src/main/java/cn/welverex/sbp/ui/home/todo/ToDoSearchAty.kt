/*
 * Opens a ticket search screen for one to-do tab, reached through the router path that lunch
 * builds. The tab name passed in the intent picks a task stage, and the inherited search flow
 * pulls pages through listDataLoad, which asks SbpVm for tickets filtered by that stage and the
 * typed keyword.
 */
package cn.welverex.sbp.ui.home.todo

import android.content.Context
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.sbp.bean.home.TicketEntity
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.ticketNewListAwait
import cn.welverex.sbp.ui.search.TicketSearchAty
import cn.welverex.sbp.utils.ListDataLoad
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 待办搜索界面
 */
@Route(path = "/sbp/ToDoSearchAty")
class ToDoSearchAty : TicketSearchAty() {
    private val sbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
    /**
     * A missing intent or extra gives an empty name, which maps to a null taskStage below.
     */
    private val name: String by lazy { intent?.getStringExtra(NAME_KEY) ?: "" }

    private val readFlag:String?by lazy { intent?.getStringExtra("readFlag") }

    /**
     * Only the three known tab names map to a stage; any other name yields null, so no stage is
     * sent.
     */
    private val taskStage by lazy {
        when (name) {
            "待处理" -> "todo"
            "已处理" -> "handled"
            "抄送我" -> "cc"
            else -> null
        }
    }
    private val notifyType by lazy {
        when (name) {
            "抄送我" -> "cc"
            else -> null
        }
    }

    /**
     * A new loader is built on each access, and every load reads the current keyWord, so a changed
     * query affects the next page request.
     */
    override val listDataLoad: ListDataLoad<TicketEntity> get() {
        return object : ListDataLoad<TicketEntity> {
            override suspend fun load(pageNum: Int, pageSize: Int): Pair<Boolean, Resource<ListResponse<TicketEntity>>> {
                return sbpVm.ticketNewListAwait(this@ToDoSearchAty, pageNum, pageSize, taskStage, keyword = keyWord)
            }
        }
    }

    companion object {
        private const val NAME_KEY = "name_key"
        fun lunch(context: Context, name: String,readFlag:String) {
            ARouterUtil.getARouter().build("/sbp/ToDoSearchAty")
                    .withString(NAME_KEY, name)
                    .withString("readFlag",readFlag)
                    .navigation(context)
        }
    }
}

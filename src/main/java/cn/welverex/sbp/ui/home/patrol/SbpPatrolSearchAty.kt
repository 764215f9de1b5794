/*
 * Provides the patrol work-order search screen by giving BaseSearchAty a list adapter, a paging
 * loader and a search hint. Each page request goes to the patrolPageAwait extension on SbpVm with
 * the launch type and the current keyWord as orderSn. lunch starts the screen through ARouter with
 * the type as an extra.
 */
package cn.welverex.sbp.ui.home.patrol

import android.content.Context
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.bean.home.patrol.PatrolPageBean
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.patrolPageAwait
import cn.welverex.sbp.ui.search.BaseSearchAty
import cn.welverex.sbp.utils.ListDataLoad
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/sbp/SbpPatrolSearchAty")
class SbpPatrolSearchAty : BaseSearchAty<PatrolPageBean>() {
    private val sbpVm: SbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }

    /**
     * Falls back to 0 when the intent or the extra is missing, and is read only once, so the type
     * stays fixed for this screen.
     */
    private val type by lazy { intent?.getIntExtra(TYPE_KEY, 0) ?: 0 }
    private val patrolAdapter by lazy { SbpPatrolAdapter(this) }

    companion object {
        private const val TYPE_KEY = "type_key"

        fun lunch(context: Context, type: Int) {
            // The path must match the @Route value on this class, or navigation cannot find the
            // screen.
            ARouterUtil.getARouter().build("/sbp/SbpPatrolSearchAty")
                .apply {
                    this.withInt(TYPE_KEY, type)
                    navigation(context)
                }
        }
    }

    override val adapter: MyBaseAdapter<PatrolPageBean>
        get() = patrolAdapter

    override val listDataLoad: ListDataLoad<PatrolPageBean>
        get() = object : ListDataLoad<PatrolPageBean> {
            override suspend fun load(
                pageNum: Int,
                pageSize: Int
            ): Pair<Boolean, Resource<ListResponse<PatrolPageBean>>> {
                return sbpVm.patrolPageAwait(
                    this@SbpPatrolSearchAty,
                    type,
                    pageNum,
                    pageSize,
                    orderSn = keyWord
                )
            }
        }

    override val searchHint: String
        get() = "输入工单编号搜索"
}

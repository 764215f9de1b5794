/*
 * Shows a keyword search over the devices of one inspection task group, with paging and display
 * supplied by the BaseSearchAty base and InspectDeviceListAdapter. The task id and group id come
 * from the launch intent that lunch builds. On each load the base class calls listDataLoad with a
 * page number and size. That call fetches the matching devices through inspectDevicesAwait using
 * the current keyWord. It then repackages the returned list as a single complete page.
 */
package cn.welverex.sbp.ui.home.inspect.detail

import com.alibaba.android.arouter.facade.annotation.Route

import android.content.Context

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.bean.home.inspect.BminspectionGroupDeviceVO
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.inspectDevicesAwait
import cn.welverex.sbp.ui.search.BaseSearchAty
import cn.welverex.sbp.utils.ListDataLoad

/**
 * This path must match the one built in lunch, or the router cannot open this screen.
 */
@Route(path = "/sbp/InspectDeviceSearchAty")
class InspectDeviceSearchAty : BaseSearchAty<BminspectionGroupDeviceVO>() {
    private val sbpVm by lazy {
        Config.createSbpVm(this)
    }

    override val adapter: MyBaseAdapter<BminspectionGroupDeviceVO> by lazy {
        InspectDeviceListAdapter(this)
    }

    /**
     * Read once from the launch intent on first access; the key matches the one written in lunch.
     */
    private val taskId: String by lazy {
        intent?.getStringExtra("task_id_key") ?: ""
    }

    /**
     * Falls back to 0 when there is no intent or the extra is absent.
     */
    private val groupId: Int by lazy {
        intent?.getIntExtra("group_id_key", 0) ?: 0
    }

    /**
     * A custom getter, so each access creates a new loader object rather than caching one.
     */
    override val listDataLoad: ListDataLoad<BminspectionGroupDeviceVO>
        get() = object : ListDataLoad<BminspectionGroupDeviceVO> {
            override suspend fun load(
                pageNum: Int,
                pageSize: Int
            ): Pair<Boolean, Resource<ListResponse<BminspectionGroupDeviceVO>>> {
                // keyWord is the base class's current search text, so each load reflects what the
                // user last typed.
                return sbpVm.inspectDevicesAwait(
                    this@InspectDeviceSearchAty,
                    taskId,
                    null,
                    groupId,
                    keyWord
                ).let {
                    if (it.first) {
                        val deviceList = it.second?.bminspectionGroupDeviceVOList
                        // the whole device list is returned as a single page
                        val listResponse = ListResponse<BminspectionGroupDeviceVO>()
                        listResponse.list = deviceList ?: emptyList()
                        // For example, 7 devices give pageSize 7, total 7 and pages 1. A null list
                        // gives an empty list, total 0 and the caller's requested pageSize.
                        listResponse.pageSize = deviceList?.size ?: pageSize
                        listResponse.pages = 1
                        listResponse.pageNum = pageNum
                        listResponse.total = deviceList?.size ?: 0
                        true to Resource(
                            ResourceState.Success,
                            listResponse,
                            "",
                            200
                        )
                    } else {
                        // A failed fetch returns false with no response data.
                        false to Resource(ResourceState.Failure, null)
                    }
                }
            }
        }
    companion object {
        /**
         * Passes both ids as extras under the keys read by taskId and groupId.
         */
        fun lunch(context: Context, taskId: String, groupId: Int) {
            ARouterUtil.getARouter()
                .build("/sbp/InspectDeviceSearchAty")
                .withString("task_id_key", taskId)
                .withInt("group_id_key", groupId)
                .navigation(context)
        }
    }
}

/*
 * Shows a paged list of users in a RecyclerView, fetched through SbpVm.userPageAwait for a start
 * and end date that default to today. loadData hands setView to statusLayout as its init callback
 * and starts a first refresh. loadList then calls the anonymous ListDataLoad with a page number
 * and size, and the sbpInitTwo callback loads with isRefresh false. setTimeTxt only stores the
 * range, so refreshData must follow for it to take effect.
 */
package cn.welverex.sbp.ui.home.kanban

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.KanbanUserNewAdapter
import cn.welverex.sbp.bean.kanban.UserBean
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.userPageAwait
import cn.welverex.sbp.utils.ListDataLoad
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.loadList
import cn.welverex.sbp.utils.sbpInitTwo

import kotlinx.android.synthetic.main.fragment_sbp_user_home.*

class SbpUserHomeFragment(private val listener: (index: Int) -> Unit = {}) : LateInitFragment() {

    private val sbpVm: SbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }
    private val adapter by lazy { KanbanUserNewAdapter(requireContext()) }
    // Today's date is the default start and end of the queried range
    private val listStr = (TimeUtil.todayDate(0) + "-" + TimeUtil.todayDate(0)).split("-")
    // Splitting on "-" only yields the two dates if TimeUtil.todayDate puts no dash in its own
    // output; any slashes are then turned into dashes for the query.
    private var startTime = "${listStr[0]}".replace("/", "-")
    private var endTime = "${listStr[1]}".replace("/", "-")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes index 2 to the host-supplied listener each time the view is created.
        listener.invoke(2)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sbp_user_home
    }

    override fun initView() {
    }

    override fun loadData() {
        rootView.showContent()
        // RecyclerView setup is given to statusLayout as its init callback instead of being done
        // here.
        statusLayout.setInitView { setView() }
        load(true)
    }

    fun refreshData() {
        load(true)
    }
    private fun setView() {
        rvData.layoutManager = LinearLayoutManager(requireContext())
        rvData.addItemDecoration(
            SpacesItemDecoration(
                requireContext(),
                1,
                R.color.translucent
            )
        )
        rvData.adapter = adapter


        refreshLayout.sbpInitTwo(requireContext()){
            load(false)
        }
    }

    fun setTimeTxt(startT: String, endT: String) {
        startTime = startT
        endTime = endT
    }
    private fun load(isRefresh: Boolean) {
        // statusLayout is a synthetic view lookup, which gives null once the fragment's view is
        // gone, so loading is skipped then.
        if (statusLayout == null){
            return
        }
        statusLayout.loadList(loadData = object : ListDataLoad<UserBean> {
            override suspend fun load(pageNum: Int, pageSize: Int): Pair<Boolean, Resource<ListResponse<UserBean>>> {
                val pair = sbpVm.userPageAwait( this@SbpUserHomeFragment, pageNum, pageSize,startTime,endTime)
                rootView.showContent()
                return pair
            }

        }, isRefresh = isRefresh, adapter = adapter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView.destroy()
        if (statusLayout == null) return
        statusLayout.destroy()

    }
}

/*
 * Loads the home screen by starting four network requests at once, then filling the fragment's
 * lists and caching them. A failed project or entrance fetch shows the error state and stops
 * before any list is touched. Otherwise the results replace homeList, noticeList and projectList,
 * set entrance and empty appList. The fragment then shows content, refreshes and sets the count.
 * Last, the local home cache is rebuilt as JSON rows keyed by name.
 */
package cn.welverex.sbp.ui.home

import cn.welverex.sbp.R
import cn.welverex.sbp.data.SbpDb
import cn.welverex.sbp.data.SbpHomeEntity
import cn.welverex.sbp.service.vm.fetchEntranceAwait
import cn.welverex.sbp.service.vm.fetchProjectsAwait
import cn.welverex.sbp.service.vm.homePageAwait
import cn.welverex.sbp.service.vm.noticePageAwait
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun SbpHomeFragment.loadDataCoroutine(scope: CoroutineScope) {
    // All four async calls start before the first await, so the requests run at once; each result
    // is a pair whose first flags success.
    val projectResult = scope.async { sbpVm.fetchProjectsAwait(this@loadDataCoroutine) }

    val fetchEntranceResult = scope.async { sbpVm.fetchEntranceAwait(this@loadDataCoroutine) }

    val noticePageResult = scope.async { sbpVm.noticePageAwait(this@loadDataCoroutine, 1, 3) }
    val homePageResult = scope.async { sbpVm.homePageAwait(this@loadDataCoroutine, 1, 10) }

    // Only project and entrance failures abort; a failed notice or home page request just leaves
    // that list empty.
    if (!projectResult.await().first) {
        //错误状态
        rootView.showError(true)
        switchDialog.close()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        return
    }
    if (!fetchEntranceResult.await().first) {
        //错误状态
        rootView.showError(true)
        switchDialog.close()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        return
    }
    //资讯首页分页(10条)
    homeList.clear()
    // If any level is null, homeList stays empty and the adapter is not given new data.
    homePageResult.await().second?.data?.list?.let { list ->
        homeList.addAll(list)

        adapter.refreshData(homeList)
    }

    //首页事项动态信息
    noticeList.clear()
    noticePageResult.await().second?.data?.list?.let { list ->
        noticeList.addAll(list)
    }

    projectList.clear()
    projectList.addAll(projectResult.await().second)

    entrance = fetchEntranceResult.await().second

    appList.clear()

    showContent()

    refreshData()

    // A missing total falls back to 0, so null data shows setDataNumView(0).
    val total = homePageResult.await().second?.data?.total ?: 0

    setDataNumView(total)

    switchDialog.close()
    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

    //缓存首页数据
    SbpDb.get().sbpHomeDao().deleteAll()

    SbpDb.get().sbpHomeDao().insert(SbpHomeEntity("entrance", Gson().toJson(entrance)))

    SbpDb.get().sbpHomeDao().insert(SbpHomeEntity("projectList", Gson().toJson(projectList)))

    SbpDb.get().sbpHomeDao().insert(SbpHomeEntity("appList", Gson().toJson(appList)))
    SbpDb.get().sbpHomeDao().insert(SbpHomeEntity("noticeList", Gson().toJson(noticeList)))
    SbpDb.get().sbpHomeDao().insert(SbpHomeEntity("homeList", Gson().toJson(homeList)))

}

/*
 * Drives the workbench home screen. It loads the project list, the entrance permissions and the
 * home applications, then fills the project, task and application areas from them. When online,
 * the three loads run together; results are applied only if all three succeed, and they are then
 * cached as JSON in SbpDb. When offline, the same three values are read back from that cache.
 * After loading, refreshData may switch the active project through SbpVm, which records the choice
 * in Config. Push observation is active only between onStart and onStop.
 */
package cn.welverex.sbp.ui.workbench

import android.view.View

import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.push.ali.AliPushObserver
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.bindToFlexLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.SbpProject
import cn.welverex.sbp.bean.home.HomeApplication
import cn.welverex.sbp.bean.home.SbpHomeTaskBean
import cn.welverex.sbp.bean.home.show
import cn.welverex.sbp.bean.isDefault
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.data.SbpDb
import cn.welverex.sbp.data.SbpHomeEntity
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.fetchEntranceAwait
import cn.welverex.sbp.service.vm.fetchHomeApplicationsAwait
import cn.welverex.sbp.service.vm.fetchProjectsAwait
import cn.welverex.sbp.ui.home.inspect.SbpInspectAty
import cn.welverex.sbp.ui.home.order.SbpOrderTypeActivity
import cn.welverex.sbp.ui.home.patrol.SbpPatrolAty
import cn.welverex.sbp.ui.home.todo.SbpToDoAty
import cn.welverex.sbp.ui.widget.SbpHomeItemView
import cn.welverex.sbp.utils.PushUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.fragment_sbp_work_beanch.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

import kotlin.math.absoluteValue

class SbpWorkBeanchFragment : LateInitFragment(), View.OnClickListener, AliPushObserver {
    /**
     * Scoped to this fragment and created on first use, so it is only touched after the fragment
     * is attached.
     */
    private val sbpVm by lazy { ViewModelProviders.of(this)[SbpVm::class.java] }
    private val projectMoreDrawable by lazy { R.mipmap.home_switch_down.toDrawable(requireContext()) }
    /**
     * Not cancelable, so every loadData exit path and a failed project switch close it explicitly.
     */
    private val switchDialog by lazy {
        LoadingDialog(requireContext(), "正在切换项目").apply { setCancel(false) }
    }

    /**
     * projectList, appList and entrance are written only by loadData and read by the refresh
     * methods that follow it.
     */
    private val projectList = arrayListOf<SbpProject>()
    private val appList = arrayListOf<HomeApplication>()
    /**
     * Pool of application item views that refreshApps only grows, never shrinks.
     */
    private val appItemViewList = arrayListOf<SbpHomeItemView>()
    private var entrance: SbpHomeTaskBean? = null

    override fun getLayoutId(): Int = R.layout.fragment_sbp_work_beanch

    /**
     * Holds the running network load so a new loadData or onStop can cancel it. GlobalScope is not
     * tied to the fragment's lifecycle.
     */
    private var loadJob: Job? = null
    override fun loadData() {
        loadJob?.cancel()
        if (AppUtils.isNetworkConnected(requireContext())) {
            // Main.immediate keeps the view and dialog calls in this block on the main thread. It
            // only suspends at the awaits.
            loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
                // The three fetches run concurrently as children of this job. Each returns a Pair
                // whose first is a success flag and whose second is the payload.
                val projectDefer = async { sbpVm.fetchProjectsAwait(this@SbpWorkBeanchFragment) }
                val entranceDefer = async { sbpVm.fetchEntranceAwait(this@SbpWorkBeanchFragment) }
                val appListDefer = async { sbpVm.fetchHomeApplicationsAwait(this@SbpWorkBeanchFragment) }
                //项目
                val projectPair = projectDefer.await()
                // On the first failed request, the error page is shown, the dialog closed and the
                // refresh animation stopped. The previous data in the fields and cache is left as
                // it was.
                if (!projectPair.first) {
                    rootView.showError(true)
                    switchDialog.close()
                    refreshLayout.finishRefresh()
                    return@launch
                }
                //待办
                val entrancePair = entranceDefer.await()
                if (!entrancePair.first) {
                    rootView.showError(true)
                    switchDialog.close()
                    refreshLayout.finishRefresh()
                    return@launch
                }
                //应用
                val appListPair = appListDefer.await()
                if (!appListPair.first) {
                    rootView.showError(true)
                    switchDialog.close()
                    refreshLayout.finishRefresh()
                    return@launch
                }

                // Fields are replaced only after all three requests succeed, so results from
                // different loads are never mixed. These awaits return immediately because each
                // deferred has already completed.
                projectList.clear()
                projectList.addAll(projectDefer.await().second)
                entrance = entranceDefer.await().second
                appList.clear()
                appList.addAll(appListDefer.await().second)
                showContent()
                refreshData()
                switchDialog.close()
                refreshLayout.finishRefresh()

                // The cache is rebuilt after the UI is updated. It is written under the keys
                // "entrance", "projectList" and "appList", which are exactly the rows the offline
                // branch requires.
                SbpDb.get().sbpHomeDao().deleteAll()
                SbpDb.get().sbpHomeDao().insert(SbpHomeEntity("entrance",Gson().toJson(entrance)))
                SbpDb.get().sbpHomeDao().insert(SbpHomeEntity("projectList",Gson().toJson(projectList)))
                SbpDb.get().sbpHomeDao().insert(SbpHomeEntity("appList",Gson().toJson(appList)))
            }
        }else{
            //本地
            if (SbpDb.get().sbpHomeDao().getById("projectList") == null || SbpDb.get().sbpHomeDao().getById("entrance") == null || SbpDb.get().sbpHomeDao().getById("appList") == null) {
                // Reached when any of the three cached rows is absent, for example offline before
                // any successful online load.
                rootView.showError(true)
                switchDialog.close()
                refreshLayout.finishRefresh()
                return
            }
            projectList.clear()
            val gson =  Gson()
            // Each cached string is parsed by JSONArray or JSONObject and re-serialized before
            // Gson reads it with a TypeToken for the generic list type. A malformed row throws
            // there.
            val getProjectList:List<SbpProject> = gson.fromJson(JSONArray(SbpDb.get().sbpHomeDao().getById("projectList").listSrt).toString(), object : TypeToken<ArrayList<SbpProject>>() {}.type)
            projectList.addAll(getProjectList)
            entrance = gson.fromJson(JSONObject(SbpDb.get().sbpHomeDao().getById("entrance").listSrt).toString(), object : TypeToken<SbpHomeTaskBean>() {}.type)
            appList.clear()
            val getAppList:List<HomeApplication> = gson.fromJson(JSONArray(SbpDb.get().sbpHomeDao().getById("appList").listSrt).toString(), object : TypeToken<ArrayList<HomeApplication>>() {}.type)
            appList.addAll(getAppList)
            // Same tail as the online path, without writing back to the cache.
            showContent()
            refreshData()
            switchDialog.close()
            refreshLayout.finishRefresh()
        }
    }

    override fun resume() {
        super.resume()
        rootView.reLoadData()
    }

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so push notifications reach this fragment only
        // while it is started.
        PushUtils.addObserver(this)
    }

    override fun onStop() {
        super.onStop()
        // Stops an in-flight load when the fragment leaves the screen. A later loadData starts a
        // fresh one.
        loadJob?.cancel()
        PushUtils.removeObserver(this)
    }

    override fun initView() {
        clTop.addStatusBarTopPadding()
        refreshLayout.setRefreshHeader(LzmRefreshHeader(requireContext()))
        refreshLayout.setHeaderHeight(110F)
        // Pull-to-refresh reloads everything, which in turn ends the refresh animation on every
        // path.
        refreshLayout.setOnRefreshListener {
            loadData()
        }
        ivPatrolling.setOnClickListener(this)
        ivEquipment.setOnClickListener(this)
        selectItem.setOnClickListener(this)
        createItem.setOnClickListener(this)
    }

    /**
     * delayToLoadData is ignored. Projects, task permissions and applications are refreshed in
     * that order from the current fields.
     */
    override fun refreshData(delayToLoadData: Long) {
        refreshProjects()
        refreshTask()
        refreshApps()
    }

    /**
     * 刷新项目数据
     */
    private fun refreshProjects() {
        // Resetting lastProjectId means no real project matches it, so a later switchProject will
        // always perform the switch.
        if (projectList.isEmpty()) {
            Config.lastProjectId = Int.MIN_VALUE
            rootView.showError(true)
            return
        }
        // A single project is used directly, regardless of lastProjectId or its default flag.
        if (projectList.size == 1) {
            switchProject(projectList[0])
            return
        }

        //根据上一次选中的项目id，查询项目列表中对应的项目对象
        var currentProject = projectList.firstOrNull { it.projectId == Config.lastProjectId }
        //如果响应项目列表中没有响应项目，索引是否存在默认项目，如果没有默认项目列表数据需要刷新重展示“报错页”
        if (currentProject == null) currentProject = projectList.firstOrNull { it.isDefault() }
        // Example: with lastProjectId 9 and ids [3, 5], where 5 is default, project 5 is chosen.
        // If neither id matches and no project is default, the error page is shown.
        if (currentProject == null) {
            Config.lastProjectId = Int.MIN_VALUE
            rootView.showError(true)
            return
        }

        //切换项目
        switchProject(currentProject)
    }

    private fun switchProject(project: SbpProject) {
        //当响应项目已存在，不需要切换项目
        if (project.projectId == Config.lastProjectId) return

        switchDialog.show()
        // Observed with the fragment as owner. Failure only closes the dialog and leaves Config
        // unchanged. Success stores the id and name before asking rootView to reload. Other states
        // are ignored.
        sbpVm.switchProject(project.projectId).observe(this, Observer {
            when (it.state) {
                ResourceState.Failure -> switchDialog.close()
                ResourceState.Success -> {
                    Config.lastProjectId = project.projectId
                    Config.lastProjectName = project.projectName
                    rootView.reLoadData(true, false)
                }
                else -> {
                }
            }
        })
    }

    private fun refreshTask() {
        // A null entrance, with nothing loaded yet, leaves the three sections' visibility
        // untouched.
        val safeEntrance = entrance ?: return
        //工单权限
        llOrderView.isVisible = safeEntrance.tickets.show()
        //巡检权限
        llEquipmentView.isVisible = safeEntrance.inspect.show()
        //巡更权限
        llPatrollingView.isVisible = safeEntrance.patrol.show()
    }

    /**
     * Item views are reused and never removed. Extra ones are created off the main thread, and the
     * ones not needed are hidden. The bound views are then laid out four to a row in flApp.
     */
    private fun refreshApps() = lifecycleScope.launch {
        val shownViews = withContext<ArrayList<SbpHomeItemView>>(Dispatchers.Default) {
            // These locals refer to the same lists as the fields. They are not snapshots.
            val applications = appList
            val itemViews = appItemViewList
            val resultList = arrayListOf<SbpHomeItemView>()
            // With no applications, the method returns before any views are hidden; the empty
            // list then clears the layout.
            if (applications.isEmpty()) {
                return@withContext resultList
            }
            // Example: with 6 applications and 4 pooled views, diff is 2, so two views are
            // created. With 3 applications and 6 views, diff is -3.
            val diff = applications.size - itemViews.size
            if (diff > 0) {
                repeat(diff) {
                    itemViews.add(SbpHomeItemView(
                        requireContext()
                    ).apply {
                        setPadding(0, context.dp2px(10), 0, 0)
                        // The click reads the application from the view's tag, so a reused view
                        // opens whichever application it was last bound to.
                        setOnClickListener {
                            (it.tag as? HomeApplication)?.let {
                                SbpOrderTypeActivity.lunch(requireActivity(),it.applicationName,"${it.formTemplateKey}","${it.applicationId}",it.applicationKey,false,"",0,0,0)
                            }
                        }
                    })
                }
            }
            // Visibility and binding must run on the main thread. withContext waits for this child,
            // so the list it returns holds the views bound here.
            launch(Dispatchers.Main.immediate) {
                if (diff < 0) {
                    repeat(diff.absoluteValue) {
                        // For diff -3 with 6 views, indexes 5, 4 and 3 are hidden, and views 0 to
                        // 2 are rebound below.
                        val index = itemViews.size - 1 - it
                        if (index >= 0) {
                            itemViews[index].isVisible = false
                        }
                    }
                }
                // Views are bound from index 0 up to the application count. The pool is at least
                // that large after the growth step above.
                repeat(applications.size) {
                    itemViews[it].also {view->
                        val application = applications[it]
                        view.tag = application
                        view.bind(application.applicationName,application.iconUrl)
                        view.isVisible = true
                        resultList.add(view)
                    }
                }
            }
            resultList
        }
        // Runs back on lifecycleScope's main dispatcher with only the visible, bound views. These
        // are laid out in flApp.
        FlexBoxChildItemBean(4F, shownViews, 0).bindToFlexLayout(flApp)
    }

    private fun refreshUnDealNum() {

        sbpVm.fetchUnDealNum().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val unDealNum = it.data ?: 0
                    ivPatrolling.setTipsCount(unDealNum)
                }
                else -> {
                }
            }
        })
    }

    private fun refreshInspectTodoNum() {

        sbpVm.fetchInspectTodoNum().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val unDealNum = it.data ?: 0
                    ivEquipment.setTipsCount(unDealNum)
                }
                else -> {
                }
            }
        })
    }

    private fun refreshTasksCount() {

        sbpVm.fetchTasksCount().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val data = it.data ?: return@Observer
                }
                else -> {
                }
            }
        })
    }

    /**
     * The create entry opens the order type screen with empty names and zero values. An
     * application item instead passes its own name, template key, id and key.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.createItem -> {
                SbpOrderTypeActivity.lunch(requireActivity(),"","","","",false,"",0,0,0)
            }
            R.id.ivPatrolling -> {//巡更
                SbpPatrolAty.lunch(requireContext())
            }
            R.id.ivEquipment -> {//巡检
                SbpInspectAty.lunch(requireContext())
            }
            R.id.selectItem -> {//待办事项
                SbpToDoAty.lunch(requireContext())

            }
        }
    }

    override fun aliPushNotify(type: Int) {
        if (!rootView.contentViewShowed) {
        }
    }

}

/*
 * Shows one patrol task's details and keeps an offline copy of the patrol data. loadData takes the
 * task from the local database when the device is offline and a cached row exists, and otherwise
 * from the network, storing it in bean. showData then binds the header, footer and action views
 * and embeds a form-record fragment that it gets from the router. When the wait-start action
 * reports false, the fragment tells its owner and, if online, rebuilds the cached patrol list,
 * task details and route lists.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.connector.form.FormDetailHelper
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.patrol.PatrolPageBean
import cn.welverex.sbp.bean.home.patrol.PatrolTaskInfoBean
import cn.welverex.sbp.bean.home.patrol.createAction
import cn.welverex.sbp.bean.home.patrol.covert
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.gson
import cn.welverex.sbp.data.PatroListEntity
import cn.welverex.sbp.data.PatrolDetailEntity
import cn.welverex.sbp.data.PatrolRouterEntity
import cn.welverex.sbp.data.SbpDb
import cn.welverex.sbp.service.vm.SbpPatrolVm
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.widget.PatrolDetailHeaderView
import cn.welverex.sbp.ui.widget.PatrolTraceView
import cn.welverex.sbp.utils.initSbpLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.sbp_fragment_patrol_detail.*

class PatrolDetailFragment(
    private var id: String = "",
    private val refreshListener: (Boolean) -> Unit = {},
) : LateInitFragment(), FormDetailHelper {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page the system rebuilds gets its task id back from the saved state.
        savedInstanceState?.getString("id")?.let { id = it }
    }

    // Stores the task id under the same "id" key that onCreate reads back, so a recreated fragment
    // loads the same task.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("id", id)
    }
    private val sbpVm: SbpVm by lazy { Config.createSbpVm(this) }

    // This view model is scoped to this fragment and is used only to fetch route lists for the
    // offline cache.
    private val sbpRouterVm: SbpPatrolVm by lazy { ViewModelProviders.of(this).get(SbpPatrolVm::class.java) }

    // Holds the loaded task. It stays null until loadData succeeds, and showData reads it.
    private var bean: PatrolTaskInfoBean? = null
    private var formFragment: Fragment?= null

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }

    // The cache is used only when both conditions hold. When online, the network is always queried
    // even if a cached row exists. When offline with no cached row, the network path runs as well,
    // and a Failure state shows the error view.
    override fun loadData() {
        val localCache = SbpDb.get().patrolDetailDao().getById(id)
        if (!AppUtils.isNetworkConnected(requireContext()) && localCache != null) {
            bean =
                Gson().fromJson(localCache.listSrt, object : TypeToken<PatrolTaskInfoBean>() {}.type)
            rootView.showContent()
            showData()
        } else {
            // A Success with null data counts as an error. States other than Success and Failure,
            // such as loading, change nothing.
            sbpVm.patrolTaskDetail(id).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        if (it.data == null) {
                            rootView.showError()
                            return@Observer
                        }
                        bean = it.data
                        rootView.showContent()
                        showData()
                    }
                    ResourceState.Failure -> {
                        rootView.showError()
                    }
                    else -> {

                    }
                }
            })
        }

    }

    override fun initView() {
        viewOperate.refreshListener = {
            refreshData()
        }

        // Only a false value acts. It tells the owner to refresh through refreshListener(true),
        // then refreshes the offline cache, but only while a network is available.
        viewOperate.waitStartListener = {
            if (!it) {
                refreshListener.invoke(true)
                if (AppUtils.isNetworkConnected(requireContext())) {
                    requetNewWork()
                }
            }

        }
    }

    // Can run more than once, for example after a refresh, so it replaces any earlier form
    // fragment rather than adding another.
    private fun showData() {
        headerView.bind(bean)
        footerView.bind(bean)


        // bean.createAction() is called on a nullable receiver, so it must accept a null task.
        viewOperate.bind(this, sbpVm, bean.createAction())

        val childFragmentManager = this.childFragmentManager
        val context: Context? = requireContext()
        val bgRes = this.bgRes
        val tag = "FormDetailFragment"
        val fragment = childFragmentManager.findFragmentByTag(tag)
        val beginTransaction = childFragmentManager.beginTransaction()
        if (fragment != null) {
            // The removal is committed immediately so it finishes before the new fragment is added
            // under the same tag on the other transaction.
            childFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }

        val formSubmitEntity = bean?.formVOS.covert()
        // An empty form list gives an empty string, so no form fragment is added and only the
        // header and footer views are bound.
        val formRecordContent = if (formSubmitEntity.isEmpty()) "" else gson.toJson(formSubmitEntity)

        if (formRecordContent.isNotBlank()) {
            val obj = context?.let {
                val postcard = ARouterUtil.aRouter.build("/ts/FormRecordDetailFragment")
                postcard.withSerializable(
                    "form_record_content",
                    formRecordContent
                )
                postcard.withBoolean(
                    "form_over_scroll_mode",
                    true
                )
                postcard.withBoolean(
                    "form_record_content_bg_transparent",
                    false
                )
                postcard.withInt("form_background_color", bgRes)
                postcard.withBoolean(
                    "form_record_content_has_divider_item",
                    false
                )
                postcard.withBoolean(
                    "form_record_content_filter_empty_value",
                    true
                )
                // Navigation returns an object. It is attached only if it turns out to be a
                // Fragment, and a failed lookup simply leaves the content area empty.
                postcard.navigation(it)
            }
            (obj as? Fragment)?.let {
                beginTransaction.add(R.id.flContent, it, tag)
                beginTransaction.commitAllowingStateLoss()
            }

        }
    }

    // One color resource is shared by the header, the footer and the embedded form, so the page
    // keeps a single background.
    private val bgRes: Int = R.color.c11

    // Created lazily because it needs a context, so it must not be touched before the fragment is
    // attached. Later calls get the same instance.
    private val headerView: PatrolDetailHeaderView by lazy {
        PatrolDetailHeaderView(requireContext()).apply {
            setBackgroundResource(bgRes)
        }
    }

    private val footerView: PatrolTraceView by lazy {
        PatrolTraceView(requireContext()).apply {
            setContentBgColor(bgRes)
        }
    }

    // The header and footer returned here are the same instances that showData binds.
    override fun getFormHeaderView(): View {
        return headerView
    }

    override fun getFormFooterView(): View {
        return footerView
    }

    override fun getLayoutId(): Int {
        return R.layout.sbp_fragment_patrol_detail
    }

    // Refreshes the offline cache of the patrol list and its task details
    private fun requetNewWork() {
        // On success with data, the list table is cleared and one row keyed "apptab" holding the
        // serialized response is inserted, then details are fetched for the returned tasks. A
        // failure or null data leaves the existing cache untouched.
        sbpVm.patrolPage(1, 1, 10, 4).observe(this,
            Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        val data = it.data
                        if (data != null) {
                            SbpDb.get().patrolListDao().deleteAll()
                            val dao = SbpDb.get().patrolListDao()
                            dao.insert(PatroListEntity("apptab", Gson().toJson(it)))
                            requestDetail(data.list)
                        }
                    }
                    else -> {
                    }
                }
            })
    }

    // Clears the detail and route tables before fetching anything, then sends two independent
    // requests per task. A task whose request fails or returns null ends up with no row, so
    // opening it later while offline goes to the network path.
    private fun requestDetail(list: List<PatrolPageBean>) {
        SbpDb.get().patrolDetailDao().deleteAll()
        SbpDb.get().patrolRouterDao().deleteAll()
        // Inside the loop, bean is the page entry and not the fragment's bean field.
        for (bean in list) {
            sbpVm.patrolTaskDetail(bean.taskId.toString())
                .observe(this, Observer {
                    when (it.state) {
                        ResourceState.Success -> {
                            if (it.data == null) {
                                return@Observer
                            }

                            // The row is keyed by the task id as a string, which is the same key
                            // loadData passes to getById.
                            SbpDb.get().patrolDetailDao().insert(
                                PatrolDetailEntity(
                                    bean.taskId.toString(),
                                    Gson().toJson(it.data)
                                )
                            )

                        }
                        else -> {
                        }
                    }
                })

            sbpRouterVm.patrolTaskRouteList(bean.taskId.toString())
                .observe(this, Observer {
                    when (it.state) {
                        ResourceState.Success -> {
                            if (it.data == null) {
                                return@Observer
                            }

                            // Route rows use the same task-id key as the detail rows, but they are
                            // written on their own, so one kind can be cached without the other.
                            SbpDb.get().patrolRouterDao().insert(
                                PatrolRouterEntity(
                                    bean.taskId.toString(),
                                    Gson().toJson(it.data)
                                )
                            )

                        }
                        else -> {
                        }
                    }
                })


        }


    }


}

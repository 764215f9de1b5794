/*
 * Builds the menu item views for a union-service menu group by observing the union service
 * resource from IndexVm and suspending until it reports success or failure. On success, the
 * "services" entry is parsed into entities off the main thread, mapped to menu items and bound
 * onto MenuItemViewStyle20 views through beyondViewList together with the cached viewList. A
 * failure or an empty service list ends as an empty view list.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.UnionServiceEntity
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.util.beyondViewList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 云享联盟view
 */
class UnionViewFactory : MenuItemViewFactory {

    /**
     * Passed to beyondViewList on every build along with the new menu items; nothing in this class
     * clears it.
     */
    private val viewList =  mutableListOf<MenuItemViewStyle20>()

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult = withContext(Dispatchers.Main) {
        // A null from the await, meaning failure or no parsable services, becomes an empty list
        // via orEmpty.
        MenuItemCreateResult(indexVm.getUnionServiceAwait(context, menuGroup, owner).orEmpty())
    }


    /**
     * Bridges the observer callback to a coroutine. Success resumes through initView and Failure
     * resumes with null, while any other state leaves the caller suspended.
     */
    private suspend fun IndexVm.getUnionServiceAwait(
        context: Context,
        menuGroup: MenuGroup,
        owner: LifecycleOwner
    ): List<View>? = suspendCoroutine {
        // The two flags are always opposites: isNet and its negation.
        getUnionService(menuGroup.isNet, !menuGroup.isNet).observe(
            owner,
            Observer { r ->
                when (r.state) {
                    ResourceState.Success -> {
                        initView(context, r, it)
                    }
                    ResourceState.Failure -> {
                        it.resume(null)
                    }
                    else -> {
                    }
                }
            })
    }


    private val gson: Gson by lazy { Gson() }


    private fun initView(
        context: Context,
        r: Resource<Map<String, Any>?>,
        it: Continuation<List<View>?>
    ) {
        // Parsing and view binding run on Dispatchers.Default; resuming the continuation hands the
        // result back to the Main context of createItemViews.
        GlobalScope.launch(Dispatchers.Default) {
            val unionServices = ArrayList<UnionServiceEntity>()
            try {
                if (r.data != null) {
                    // The map value is serialized back to JSON and parsed as a typed list. A
                    // missing key or a wrong shape throws, and the catch leaves the list empty.
                    unionServices.addAll(gson.fromJson(gson.toJson(r.data?.get("services")),
                            object : TypeToken<List<UnionServiceEntity>>() {}.type))

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // No services resolves to null, which createItemViews turns into an empty list.
            if (unionServices.isEmpty()) {
                it.resume(null)
                return@launch
            }
            val menuItems = unionServices.map { u -> u.toMenuItem() }

            val result = menuItems.beyondViewList(viewList, {
                val view = MenuItemViewStyle20(context)
                // keep the item at a 4:3 aspect ratio once its width is known
                view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener is removed first so it runs only once, and the relayout
                        // caused by the new height cannot trigger it again.
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // For example, a width of 400 px gives a height of 300 px.
                        val height = (view.width.toFloat() / 4 * 3).toInt()
                        val layoutParams = view.layoutParams
                        if (layoutParams.height != height) {
                            layoutParams.height = height
                            view.layoutParams = layoutParams
                        }
                    }
                })
                view
            }) { view, menu, _ ->
                view.initData(menu, dp2px(context, 66))
            }
            it.resume(result)
        }
    }

    override fun refresh() {
    }
}

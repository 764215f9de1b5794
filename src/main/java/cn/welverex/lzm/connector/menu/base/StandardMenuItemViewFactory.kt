/*
 * Builds and binds item views for a menu group, reusing views cached per group module across
 * calls. createItemViews resolves the item style and creates any views the cache lacks on a
 * background dispatcher. It then switches to the main dispatcher to hide surplus views and bind
 * each menu item in order. createItemView and setData share the same style codes and the same
 * fallback by group module, so each view is bound by the branch that built it.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.bean.loadIcon
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.route.RouterJumpUtil

import kotlin.math.absoluteValue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StandardMenuItemViewFactory : MenuItemViewFactory {
    /**
     * Reassigned on every createItemViews call; createItemView and the click listeners read it, so
     * createItemViews must run first.
     */
    private lateinit var inflater: LayoutInflater

    /**
     * Cached views per group module key; groups with the same key share one list, and views are
     * only ever added to it.
     */
    private val map: MutableMap<String, MutableList<View>> = mutableMapOf()

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult = withContext(Dispatchers.Default) {
        //获取菜单项目的样式，如果没指定的话，就默认使用分组的样式
        inflater = LayoutInflater.from(context)
        val itemStyle = getItemStyle(menuGroup)
        val viewList = map[menuGroup.groupModule] ?: mutableListOf()
        val menus = menuGroup.menus
        // withContext returns only after its launched child finishes, so visibleViewList is fully
        // filled by the time it becomes list.
        val list = withContext(Dispatchers.Default) {
            val visibleViewList = mutableListOf<View>()
            // With no menus, an empty list returns before any view is created or hidden.
            if (menus.isEmpty()) return@withContext visibleViewList
            //
            // 检查已经缓存的view是否大于需创建的数量,如果大于需要创建的数量，就需要隐藏多余的
            //
            val beyondNum = menus.size - viewList.size
            //创建不足的view
            if (beyondNum > 0) {
                // Example: with 2 cached views and 4 menus, beyondNum is 2, so two views are
                // appended and each menu index gets a view.
                repeat(beyondNum) {
                    viewList.add(createItemView(context, itemStyle, menuGroup))
                }
            }
            //
            // 在主线程做大部分工作
            //
            launch(Dispatchers.Main.immediate) {
                //
                //隐藏多余的view
                //
                if (beyondNum < 0) {
                    repeat(beyondNum.absoluteValue) {
                        // Hides from the end: with 5 cached views and 3 menus, beyondNum is -2, so
                        // indices 4 and 3 become GONE and 0 to 2 stay for binding.
                        viewList.getOrNull(viewList.size - 1 - it)?.visibility = View.GONE
                    }
                }
                //填充数据
                for (i in menus.indices) {
                    val view = viewList[i]
                    val menuItem = menus[i]
                    setData(view, itemStyle, menuItem, menuGroup, i)
                    // Shown again because an earlier call may have hidden this cached view.
                    view.visibility = View.VISIBLE
                    visibleViewList.add(view)
                }
            }
            visibleViewList
        }
        // Stored back so the views created here are reused by the next call for the same module.
        map[menuGroup.groupModule] = viewList
        MenuItemCreateResult(list)
    }

    /**
     * 创建view
     * @param context
     * @param itemStyle 样式
     * @param menuGroup 分组，样式未匹配时按分组模块选择
     *
     */
    private fun createItemView(context: Context, itemStyle: Int, menuGroup: MenuGroup): View {
        // Styles 10, 12 and 20 build custom view classes; the others inflate a layout with no
        // parent.
        val view = when (itemStyle) {
            //首页导航，上图下文案
            10 -> MenuItemViewStyle10(context)
            11 -> inflater.inflate(R.layout.connector_item_style_11_layout, null)
            //图片flipper,基础菜单
            12 -> MenuItemViewStyle12(context)
            13 -> inflater.inflate(R.layout.connector_item_style_13_layout, null)

            20 -> MenuItemViewStyle20(context)

            21 -> inflater.inflate(R.layout.connector_item_style_21_layout, null)

            //没有文案，仅有图片
            22 -> inflater.inflate(R.layout.connector_item_style_22_layout, null)

            else -> when (menuGroup.groupModule) {
                //常用工具分组
                "ToolGroup" -> createItemView(context, 10, menuGroup)
                //自定义专题分组
                "UnionGroup" -> createItemView(context, 20, menuGroup)
                //自定义分区分组
                "PartitionGroup" -> createItemView(context, 12, menuGroup)
                else -> FrameLayout(inflater.context)
            }
        }
        // This replaces any listener set by a recursive fallback call. The item is read from the
        // tag at click time, so a click does nothing until setData has run.
        view.setOnClickListener {
            val menuItem = it.tag as? MenuItem
            menuItem?.let {
                RouterJumpUtil.onMenuItemJump(inflater.context, it)
            }
        }
        return view
    }

    private fun setData(
        view: View,
        itemStyle: Int,
        menuItem: MenuItem,
        menuGroup: MenuGroup,
        position: Int
    ) {
        view.tag = menuItem
        // Each branch expects the view type that createItemView builds for that style; a custom
        // view of another type keeps only its tag.
        when (itemStyle) {
            10 -> {
                if (view is MenuItemViewStyle10) {
                    view.initData(menuItem)
                }
            }

            11 -> {
                view.findViewById<TextView>(R.id.tv_title).text = menuItem.title
                menuItem.loadIcon(view.findViewById(R.id.iv_img))
            }

            12 -> {
                if (view is MenuItemViewStyle12) {
                    view.initData(menuItem, position)
                }
            }

            13 -> {
                view.findViewById<TextView>(R.id.tv_title).text = menuItem.title
                view.findViewById<TextView>(R.id.tv_des).text = menuItem.description
                menuItem.loadIcon(view.findViewById(R.id.iv_img))
            }

            20 -> {
                if (view is MenuItemViewStyle20) {
                    view.initData(menuItem)
                }
            }

            21 -> {
                menuItem.loadIcon(view.findViewById(R.id.iv_img))
            }

            22 -> {
                menuItem.loadIcon(view.findViewById(R.id.iv_img))
            }

            else -> {
                // Uses the same module-to-style fallback as createItemView. An unlisted module
                // gets only the tag, which matches its empty FrameLayout.
                when (menuGroup.groupModule) {
                    "ToolGroup" -> setData(view, 10, menuItem, menuGroup, position)
                    "UnionGroup" -> setData(view, 20, menuItem, menuGroup, position)
                    "PartitionGroup" -> setData(view, 12, menuItem, menuGroup, position)
                }
            }
        }
    }

    override fun refresh() {

    }
}

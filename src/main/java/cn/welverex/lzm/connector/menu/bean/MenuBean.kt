/*
 * Holds one menu group's display settings: its views, layout numbers, title and more-button state,
 * listeners, divider flags and backgrounds. MenuBean.convert fills values per group module, and
 * MenuBean.showTitle applies them to TextViews.
 */
package cn.welverex.lzm.connector.menu.bean

import android.view.View

/**
 * Every construction must pass columnNum and viewList, which have no default. Other fields keep
 * their defaults, such as viewType 1 and groupId -1, unless changed later.
 */
data class MenuBean(
    var position: Int = 0,
    val viewList: List<View>,

    /**
     * 显示的视图类型
     */
    var viewType: Int = 1,

    /**
     * 是否显示标题
     */
    var showTitle: Boolean = false,

    /**
     * 分组标题
     */
    var title: String? = null,

    /**
     * 是否显示更多(全部)
     */
    var showMore: Boolean = false,
    var columnNum: Float,

    /**
     * 是否是推荐分组
     */
    var isRecommendGroup: Boolean = false,

    /**
     * 更多按钮的点击事件
     */
    var moreClickListener: View.OnClickListener? = null,

    /**
     * 标题的点击事件
     */
    var titleClickListener: View.OnClickListener? = null,

    /**
     * 只有推荐分组才有
     */
    var recommendGroupTitle: List<String>? = null,

    /**
     * 模块名称
     * @see MenuGroup.groupModule
     */
    var groupModule: String = "",

    /**
     * 分组 id
     */
    var groupId: Int = -1,

    /**
     * 是否显示底部间隔线
     */
    var showBottomLine: Boolean = false,

    /**
     * 是否显示标题上面的间隔线
     */
    var showTitleLine: Boolean = false,

    /**
     * 显示的视图样式
     */
    var itemStyle: Int = 10,

    /**
     * 样式 ID
     */
    var viewStyle: Int = 11,

    /**
     * 背景渐变色
     */
    var titleGradientBgColorResList: List<Int>? = null,

    /**
     * 分组内容背景
     */
    var contentBgRes: Int? = null
)

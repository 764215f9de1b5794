/*
 * MenuBean.convert changes the bean in place according to groupModule, then copies showTitle and
 * showMore from the group and returns the same instance. MenuBean.showTitle then reads those
 * flags, listeners and titles to set the visibility, click handlers and text of the title and more
 * views, so convert should run first.
 */
@file:JvmName("MenuBeanKt")

package cn.welverex.lzm.connector.menu.bean

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.route.RouterJumpUtil

/**
 * 按分组模块配置本 bean
 */
fun MenuBean.convert(context: Context, group: MenuGroup, createResult: MenuItemCreateResult): MenuBean {


    // Unlisted modules, PartitionGroup and ToolGroup keep the bean's current values.
    when (group.groupModule) {
        "PartitionGroup", "ToolGroup" -> {
        }
        "DiscoveryGroup" -> {
            showTitleLine = true
        }
        "NewsGroup" -> {
            showTitleLine = true
            titleGradientBgColorResList = listOf(R.color.c11, R.color.color_f9f9f9)
            contentBgRes = R.color.color_f9f9f9
            moreClickListener = View.OnClickListener { RouterJumpUtil.onJump(context, RouterJumpUtil.NEWS_LIST, JumpEntity()) }
        }
        "ActivityGroup" -> {
            showTitleLine = true
            moreClickListener = View.OnClickListener { RouterJumpUtil.onJump(context, RouterJumpUtil.ACTIVITY_LIST, JumpEntity()) }
        }
        "RecommendGroup" -> {
            isRecommendGroup = true
            // Titles come from the group and createResult. Only the first one is shown, by
            // showTitle.
            recommendGroupTitle = group.getRecommendTitle(createResult)
            columnNum = 3f
            viewType = 3
        }
        "BannerGroup" -> {
            columnNum = 1f
            viewType = 6
        }
        "EnterpriseGroup" -> {
            columnNum = 5f
            viewType = 7
            // The title is read when the click happens, so a later change to it still reaches the
            // jump.
            moreClickListener = View.OnClickListener { RouterJumpUtil.onJump(context, RouterJumpUtil.COMPANY_STYLE_LIST, JumpEntity(title = title)) }
        }
        "UnionGroup" -> columnNum = 4f

        "B2BServiceGroup" -> {

            columnNum = 1f
        }
    }

    // These run for every module after the when, replacing any earlier showTitle or showMore.
    showTitle = group.showTitle()
    showMore = group.showMore()
    return this
}

/**
 * 处理显示标题
 *
 * @param tvTitle 标题
 * @param tvMore  更多按钮
 */
fun MenuBean.showTitle(tvTitle: TextView, tvMore: TextView? = null) {

    tvMore?.visibility = if (showMore) View.VISIBLE else View.GONE
    tvTitle.visibility = when {
        showTitle -> View.VISIBLE
        else -> {
            // Hiding the title also hides the more button, even when showMore is true.
            tvMore?.visibility = View.GONE
            View.GONE
        }
    }
    tvTitle.setOnClickListener(titleClickListener)
    tvMore?.setOnClickListener(moreClickListener)
    if (isRecommendGroup) {
        // 推荐分组显示第一个推荐标题
        tvTitle.text = when {
            // A null or empty list gives an empty title instead of an index error.
            recommendGroupTitle.isNullOrEmpty() -> ""
            else -> recommendGroupTitle!![0]
        }
    } else {
        tvTitle.text = title

    }
}

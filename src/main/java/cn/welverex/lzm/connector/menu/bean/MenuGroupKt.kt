/*
 * Turns a MenuGroup's encoded style and module name into layout choices, builds the MenuBean for
 * one list position, and loads MenuItem icons into ImageViews with the Coil image loader.
 * createMenuItem works out the view type, column count and the two style halves from the group. It
 * packs them with the created views into a MenuBean, then returns what convert makes from that
 * bean, the group and the result. Icon loading first finds a local drawable or mipmap from the
 * item's icon name. It then uses that id either as the whole image or as the placeholder and error
 * image for the remote URL.
 */
@file:JvmName("MenuGroupKt")

package cn.welverex.lzm.connector.menu.bean

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import coil.imageLoader
import coil.request.ImageRequest
import coil.target.ImageViewTarget

fun MenuGroup.showTitle(): Boolean {
    return hasGroupName == 1
}

fun MenuGroup.showMore(): Boolean {
    return hasMore == 1
}

// groupStyle 的百位及以上部分为 item 样式, 后两位为排版样式
val MenuGroup.itemStyle: Int
    get() = groupStyle / 100
val MenuGroup.viewStyle: Int
    get() = groupStyle % 100

/**
 * The item style is checked first, and the module name decides only when the item style is none of
 * 10 to 13 or 20. For example, groupStyle 2111 with module ToolGroup has item style 21 and falls
 * through to 4 columns.
 */
val MenuGroup.columnNum: Float
    get() {
        return when (itemStyle) {
            MenuGroup.ITEM_STYLE_10 -> 4f
            MenuGroup.ITEM_STYLE_11 -> 3f
            MenuGroup.ITEM_STYLE_12, MenuGroup.ITEM_STYLE_13, MenuGroup.ITEM_STYLE_20 -> 2f
            else -> when (groupModule) {
                MenuGroup.TOOL_GROUP -> 4f
                MenuGroup.PARTITION_GROUP -> 2f
                MenuGroup.UNION_GROUP -> 4f
                MenuGroup.ENTERPRISE_GROUP -> 3f
                else -> 1f
            }
        }
    }


/**
 * Groups other than the recommend group get an empty list, and a recommend group uses
 * result.titles or two built-in titles when that is null.
 */
fun MenuGroup.getRecommendTitle(result: MenuItemCreateResult): List<String> {
    return when (MenuGroup.RECOMMEND_GROUP != groupModule) {
        true -> emptyList()
        else -> result.titles ?: listOf<String>("美食推荐", "优品推荐")
    }
}

/**
 * viewType   5种
 * 1表示中间为图片的Item，
 * 2表示上图下文 200 / 300 => 2:3,
 * 3表示上图下文 1: 1,
 * 4表示上图下文 1: 2
 * 5表示轮播 ( ~ / ~~(高宽一样))
 */
fun MenuGroup.getViewType(viewList: List<View>): Int {
    // The order matters: unknown modules return 1 before the single-view check. After that,
    // exactly one view always gives the carousel type 5, and only then does the arrangement half
    // of groupStyle or the module name decide.
    if (MenuGroup.GROUP_NAME_LIST.contains(groupModule).not()) {
        return 1
    }
    return if (viewList.size == 1) {
        5
    } else {
        when (viewStyle) {
            MenuGroup.ARRANGEMENT_STYLE_11 -> 2
            MenuGroup.ARRANGEMENT_STYLE_12 -> 3
            MenuGroup.ARRANGEMENT_STYLE_13 -> 4
            else -> when {
                groupModule == MenuGroup.TOOL_GROUP || groupModule == MenuGroup.PARTITION_GROUP || groupModule == MenuGroup.UNION_GROUP -> 2
                groupModule == MenuGroup.NOTICE_GROUP -> 5
                groupModule == MenuGroup.ENTERPRISE_GROUP -> 2
                else -> 1
            }
        }
    }
}

/**
 * viewType on MenuBean receives the view type from getViewType; the raw arrangement code goes
 * into viewStyle.
 */
fun MenuGroup.createMenuItem(context: Context, position: Int, result: MenuItemCreateResult): MenuBean {


    val viewList = result.viewList
    val title = groupName
    val viewType = getViewType(viewList)
    val coloumn = columnNum
    val module = groupModule
    val groupId = groupId
    val itemStyle = itemStyle
    val viewStyle = viewStyle

    // showTitle, showMore and isRecommendGroup are set to false here whatever hasGroupName and
    // hasMore hold, and the caller receives convert's output rather than this bean.
    val tempMenuItem = MenuBean(
            position = position,
            viewList = viewList,
            viewType = viewType,
            title = title,
            showTitle = false,
            columnNum = coloumn,
            showMore = false,
            groupModule = module,
            groupId = groupId,
            isRecommendGroup = false,
            itemStyle = itemStyle,
            viewStyle = viewStyle
    )

    return tempMenuItem.convert(context, this, result)
}

fun MenuItem.getLocalResId(imageView: ImageView, localIconName: String = "lzm_icon_default_icon"): Int {
    val resources = imageView.resources
    val icon = this.icon
    // A null or empty icon name falls back to localIconName.
    val iconName = icon.run { if (this.isNullOrEmpty()) localIconName else this }
    var identifier = resources.getIdentifier(iconName, "drawable", imageView.context.packageName)
    // getIdentifier returns 0 when no drawable of that name exists, so the same name is tried
    // again as a mipmap, and 0 is returned if neither exists.
    if (identifier == 0) {
        val icon2 = this.icon
        val iconName2 = icon2.run { if (this.isNullOrEmpty()) localIconName else this }
        identifier = resources.getIdentifier(iconName2, "mipmap", imageView.context.packageName)
    }
    return identifier
}

/**
 * 加载图标
 */
fun MenuItem.loadIcon(imageView: ImageView, localIconName: String = "lzm_icon_default_icon", height: Int = -1) {
    val localResid = getLocalResId(imageView, localIconName)
    // A null or empty iconUrl loads only the local resource id and skips the network request.
    if (iconUrl?.isEmpty() ?: true) {
        imageView.context.imageLoader.enqueue(
                ImageRequest.Builder(imageView.context)
                        .data(localResid)
                        .target(imageView)
                        .build()
        )
        return
    }

    val iconUrl = this.iconUrl
    val imageLoader = imageView.context
            .imageLoader
    val builder = ImageRequest.Builder(imageView.context)
        .data(iconUrl)
            .target(imageView)

    builder.placeholder(localResid)
    builder.error(localResid)
    // This target replaces the plain one set above. On error with a non-negative height, the view
    // is set to full width at that fixed height, while the default -1 leaves the layout as it is.
    builder.target(object : ImageViewTarget(imageView) {
        override fun onError(error: Drawable?) {
            if (height < 0) return
            imageView.layoutParams
                    .apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        this.height = height
                    }.run {
                        imageView.layoutParams = this
                    }
        }
    })
    builder.build()
            .let { imageLoader.enqueue(it) }
}

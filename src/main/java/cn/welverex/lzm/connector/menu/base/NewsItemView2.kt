/*
 * A news card that inflates its own layout and fills it from a ParkNews passed to bind. bind keeps
 * that news item, and the click listener set at construction opens its detail screen by routing
 * jump type 1801 with the item's discoveryId. Until bind has been called the stored item is null,
 * so taps do nothing.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.ParkNews
import cn.welverex.lzm.connector.route.RouterJumpUtil

class NewsItemView2 @JvmOverloads constructor(context: Context) :
    ConstraintLayout(context) {

    private var park: ParkNews? = null

    init {
        // Padding is given in dp and converted to pixels: 13dp on the left and right, 15dp on the
        // top and bottom.
        val paddingH = context.dp2px(13)
        val paddingV = context.dp2px(15)
        setPadding(paddingH, paddingV, paddingH, paddingV)

        setBackgroundResource(R.drawable.bg_news_item_view)

        isFocusable = true
        isClickable = true

        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        // Attaching to this view makes the inflated views its children, which lets bind find them
        // with findViewById.
        LayoutInflater.from(context).inflate(R.layout.connector_item_news_item2, this, true)

        setOnClickListener {
            park?.let {
                // 1801: park news detail jump type
                RouterJumpUtil.onJump(
                    context,
                    1801,
                    JumpEntity(
                        1801,
                        id = it.discoveryId
                    )
                )
            }
        }
    }

    /**
     * apply returns the same ParkNews that was passed in; calling bind again replaces both the
     * shown data and the tap target.
     */
    fun bind(park: ParkNews) = park.apply {
        this@NewsItemView2.park = park

        // The same banner placeholder is used while the cover loads and if it fails to load.
        findViewById<ImageView>(R.id.ivImg).loadRound(park.coverImg, 4) {
            placeholder(R.mipmap.placeholder_banner)
            error(R.mipmap.placeholder_banner)
        }

        findViewById<TextView>(R.id.tvTitle).text = park.title

        // Counts are shown as raw numbers, so a viewNum of 1200 appears as "1200".
        findViewById<TextView>(R.id.tvViews).text = park.viewNum.toString()
        findViewById<TextView>(R.id.tvComment).text = park.commentNum.toString()
        findViewById<TextView>(R.id.tvLike).text = park.likeNum.toString()
    }
}

/*
 * Shows one recommended goods item as a clickable card. It inflates its own layout, and initData
 * binds the cover image, name and two prices. A tap routes through RouterJumpUtil using the goods
 * stored by the latest initData call. Until initData has run, taps do nothing.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.Goods
import cn.welverex.lzm.connector.route.RouterJumpUtil
import coil.Coil
import coil.request.ImageRequest

class RecommendItemView(context: Context) : ConstraintLayout(context) {

    /**
     * These lookups only work after init has inflated the layout into this view. The first access
     * happens after that inflate call.
     */
    private val ivGoods: ImageView by lazy { findViewById(R.id.ivGoods) }
    private val tvGoodsName: TextView by lazy { findViewById(R.id.tvGoodsName) }
    private val tvGoodsPrice: TextView by lazy { findViewById(R.id.tvGoodsPrice) }
    private val tvGoodsOriginalPrice: TextView by lazy { findViewById(R.id.tvGoodsOriginalPrice) }

    private var goods: Goods? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.connector_item_recommend_goods_layout, this, true)
        // Setting the flags this way draws the original price struck through and replaces any
        // paint flags set before.
        tvGoodsOriginalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        setOnClickListener {
            goods?.let {

                // A shopType of 1 selects jump type 1712; any other value, null included, selects
                // 1722. The same type is passed both as the argument and inside the JumpEntity.
                val jumpType: Int = if (it.shopType == 1) 1712 else 1722
                RouterJumpUtil.onJump(context, jumpType, JumpEntity(jumpType, it.goodsId))
            }
        }
    }

    fun initData(goods: Goods) {
        this.goods = goods

        // Coil loads coverImg in the background and sets it into ivGoods when the load finishes.
        Coil.imageLoader(ivGoods.context).enqueue(
            ImageRequest.Builder(ivGoods.context).data(goods.coverImg).target(ivGoods).build()
        )
        tvGoodsName.text = goods.goodsName
        // The discount price is shown as the main price and the sale price as the struck-through
        // original, both formatted by toPrice.
        tvGoodsPrice.text = goods.discountPrice.toPrice()
        tvGoodsOriginalPrice.text = goods.salePrice.toPrice()
    }


}

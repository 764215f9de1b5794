/*
 * Binds each Goods to a recommendation card. It loads the cover image asynchronously, fills in the
 * name, the discounted price and the struck-through original price, and sends a tap to a goods
 * page whose jump id depends on the shop type.
 */
package cn.welverex.lzm.connector.menu.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.Goods
import cn.welverex.lzm.connector.route.RouterJumpUtil
import coil.Coil
import coil.request.ImageRequest
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class GoodsRecommendAdapter(val context: Context, goodsList: List<Goods>)
    : CommonAdapter<Goods>(context, R.layout.connector_item_recommend_goods_layout, goodsList) {
    override fun convert(holder: ViewHolder, goods: Goods, position: Int) {
        val ivRecommend = holder.getView<ImageView>(R.id.ivGoods)
        // Coil loads the cover in the background and sets it on the ImageView when the request
        // finishes.
        Coil.imageLoader(ivRecommend.context).enqueue(
                ImageRequest.Builder(ivRecommend.context).data(goods.coverImg).target(ivRecommend).build())


        holder.setText(R.id.tvGoodsName, goods.goodsName)
                .setText(R.id.tvGoodsPrice, goods.discountPrice.toPrice())
                .setText(R.id.tvGoodsOriginalPrice, goods.salePrice.toPrice())
        //Paint.STRIKE_THRU_TEXT_FLAG
        val tvGoodsOriginalPrice = holder.getView<TextView>(R.id.tvGoodsOriginalPrice)
        val tvpaint = tvGoodsOriginalPrice.paint
        // The strike-through marks the sale price as the price before the discount.
        tvpaint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        holder.convertView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A shopType of 1 uses jump 1712, and any other value uses 1722; the same id is
                // also passed in the JumpEntity along with goodsId.
                val jumpId = if (goods.shopType == 1) 1712 else 1722
                RouterJumpUtil.onJump(context, jumpId, JumpEntity(jumpId, goods.goodsId))
            }
        })
    }
}

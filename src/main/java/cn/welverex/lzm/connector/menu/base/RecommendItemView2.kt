/*
 * Shows one recommended goods item as a clickable row with a cover image, a name, a discount price
 * and a struck-through original price. The constructor inflates the layout and registers the click
 * handler. initData must then be called to store the Goods and fill the views. Clicks read that
 * stored Goods to build a JumpEntity for RouterJumpUtil. getPriceText shrinks the decimal part of
 * the discount price.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.Goods
import cn.welverex.lzm.connector.route.RouterJumpUtil
import coil.request.ImageRequest
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import java.io.File
import cn.welverex.lzm.common.R as CommonR

/**
 * 推荐商品
 */
class RecommendItemView2(context: Context) : ConstraintLayout(context) {
    /**
     * Each view is looked up on first access, which happens only after init has inflated the
     * layout into this view.
     */
    private val ivGoods by lazy { findViewById<ImageView>(R.id.ivGoods) }
    private val tvGoodsName by lazy { findViewById<TextView>(R.id.tvGoodsName) }
    private val tvGoodsPrice by lazy { findViewById<TextView>(R.id.tvGoodsPrice) }
    private val tvGoodsOriginalPrice by lazy { findViewById<TextView>(R.id.tvGoodsOriginalPrice) }

    /**
     * Stays null until initData runs, so a click before then does nothing.
     */
    private var goods: Goods? = null

    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.connector_item_recommend_goods_layout2, this, true)

        tvGoodsOriginalPrice.paint.apply {
            flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        setOnClickListener {
            goods?.let {
                val jumpId: Int
                val entity: JumpEntity
                // A shopType of 1 uses jump id 1711 with shopId and goodsId. Any other value uses
                // 1722 with goodsId and Int.MIN_VALUE in the fifth argument.
                if (it.shopType == 1) {
                    jumpId = 1711
                    entity = JumpEntity(jumpId, it.shopId, null, null, it.goodsId, null)
                } else {
                    jumpId = 1722
                    entity = JumpEntity(jumpId, it.goodsId, null, null, Int.MIN_VALUE, null)
                }
                RouterJumpUtil.onJump(context, jumpId, entity)
            }
        }
    }

    fun initData(goods: Goods) {
        this.goods = goods

        val coverImg = goods.coverImg
        val imageLoader = UiUtils.getCoilLoader()
        val placeholderId = CommonR.mipmap.placeholder_banner
        // A null or empty cover sets the placeholder directly, and any exception from that is
        // ignored.
        if (coverImg.isNullOrEmpty()) {
            try {
                ivGoods.setImageResource(placeholderId)
            } catch (e: Exception) {
            }
        } else if (FileUtl.isLocalPath(coverImg)) {
            val file = File(coverImg)
            val request = ImageRequest.Builder(ivGoods.context)
                    .data(file)
                    .target(ivGoods)
                    .apply {
                        placeholder(R.mipmap.placeholder_banner)
                        error(R.mipmap.placeholder_banner)
                    }
                    .build()
            imageLoader.enqueue(request)
        } else {
            val request = ImageRequest.Builder(ivGoods.context)
                    .data(coverImg)
                    .target(ivGoods)
                    .apply {
                        placeholder(R.mipmap.placeholder_banner)
                        error(R.mipmap.placeholder_banner)
                    }
                    .build()
            imageLoader.enqueue(request)
        }
        tvGoodsName.text = goods.goodsName
        // Only the discount price gets the smaller decimal span, while the original price keeps
        // its strike-through.
        tvGoodsPrice.text = getPriceText(goods.discountPrice.toPrice())
        tvGoodsOriginalPrice.text = goods.salePrice.toPrice()
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // The row dims to half opacity while pressed, but only when it is enabled, clickable and
        // focusable.
        if (isEnabled && isClickable && isFocusable) {
            alpha = if (pressed) 0.5f else 1.0f
        }
    }

    /**
     * 自定义价格Span
     */
    private fun getPriceText(price: String?): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(price)
        // For "12.50" the index is 2, so ".50" is drawn at 10sp. A null price or a price without a
        // dot returns the text unchanged.
        val index = price?.indexOf('.') ?: -1
        if (index < 0) return ssb

        try {
            val pointSpan = AbsoluteSizeSpan(QMUIDisplayHelper.sp2px(context, 10))
            ssb.setSpan(pointSpan, index, price!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ssb
    }
}

package cn.welverex.lzm.connector.menu.bean

/**
 * All fields are mutable, and those compared by equals feed hashCode, so changing one of them after
 * insertion into a hash set or map key strands the entry.
 */
data class Goods(var goodsId: Int = 0,
                 var goodsName: String = "",
                 var coverImg: String = "",
                 var salePrice: Double = 0.0,
                 var discountPrice: Double = 0.0,
                 var shopId: Int = 0,
                 var shopType: Int = 0,
                 var sales: Int = 0, // 销量
                 var stock: Int = 0, // 库存
                 var groupId: Int = 0) {

    /**
     * Two goods count as equal when id, name, cover image and both prices match. Shop, type,
     * sales, stock and group are ignored, so a stock or sales update alone does not make them
     * unequal. Prices compare as primitive doubles.
     */
    override fun equals(other: Any?): Boolean {
        return other is Goods &&
                goodsId == other.goodsId &&
                goodsName == other.goodsName &&
                coverImg == other.coverImg &&
                discountPrice == other.discountPrice &&
                salePrice == other.salePrice
    }

    override fun hashCode(): Int {
        var result = goodsId.hashCode()
        result = 31 * result + goodsName.hashCode()
        result = 31 * result + coverImg.hashCode()
        result = 31 * result + salePrice.hashCode()
        result = 31 * result + discountPrice.hashCode()
        return result
    }
}

/*
 * Groups a list of Goods under an id, name and remark. Equality and hashing cover every
 * constructor field, and the goods list is compared through Goods.equals, which ignores shop,
 * sales and stock.
 */
package cn.welverex.lzm.connector.menu.bean

data class GoodsGroup(var groupId: Int = 0,
                      var groupName: String = "",
                      var remark: String = "",
                      var contentKind: Int = 0,
                      var type: Int = 0,
                      var goods: MutableList<Goods> = arrayListOf()){

    override fun equals(other: Any?): Boolean {
        // List equality is order-sensitive, so two groups with the same goods in different order
        // are unequal.
        return this === other || other is GoodsGroup
                && groupId == other.groupId
                && groupName == other.groupName
                && remark == other.remark
                && contentKind == other.contentKind
                && type == other.type
                && goods == other.goods
    }

    override fun hashCode(): Int {
        var result = groupId.hashCode()
        result = 31 * result + groupName.hashCode()
        result = 31 * result + remark.hashCode()
        result = 31 * result + contentKind.hashCode()
        result = 31 * result + type.hashCode()
        // Adding or removing goods changes the hash, which strands a group already used as a hash
        // key.
        result = 31 * result + goods.hashCode()
        return result
    }

}

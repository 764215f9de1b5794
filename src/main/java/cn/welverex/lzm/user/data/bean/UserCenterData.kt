/*
 * Gathers what the user center shows into one mutable object; every field defaults to null or
 * zero, so it can be created empty and filled piece by piece.
 */
package cn.welverex.lzm.user.data.bean

import cn.welverex.lzm.connector.member.data.VipInfoEntity
import cn.welverex.lzm.connector.menu.bean.MenuGroup

data class UserCenterData (
    /**
     * 维保菜单
     */
    var menuGroupList: List<MenuGroup>? = null,


    /**
     * vip信息
     */
    var vipInfoEntity: VipInfoEntity? = null,

    /**
     * 维保认证信息
     */
    var identifyAuthBean: IdentifyAuthenBean? = null,

    /***
     * 待处理订单
     */
    var orderNumBean: OrderNumBean? = null,

    /**
     * 优惠券数量
     */
    var count: Int = 0
)

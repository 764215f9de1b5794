/*
 * Holds contact search results and fills in each contact's avatar from the shared prefix.
 */
package cn.welverex.sbp.bean.mine

import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity

//根据姓名或手机号搜索, 不用组装数据
data class ContactSearchBean(
    val avatar: String,//头像前缀
    val contacts: List<TicketHandlerUserEntity>//联系人信息
)
 /**
  * Changes contacts in place to avatar prefix plus phone; a null bean returns null.
  */
 fun ContactSearchBean?.covert(): Unit? {
    return this?.contacts?.forEach {
        it.avatar = this.avatar+it.phone
    }
}

/*
 * Shows up to two users of a process step, with a tvAll link that opens the full list and an
 * ivAddUser icon. bind stores the lists, step name, sub-name and checkFlag in fields, and the
 * tvAll listener reads those fields only when clicked. When the name is "处理" and checkFlag is
 * false, the handler list userAuditList drives the tiles; otherwise the ApUser list does.
 * ivAddUser opens OrderHandleAty with the handler list and appId.
 */
package cn.welverex.sbp.ui.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.ApUser
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.ui.home.order.OrderHandleAty
import cn.welverex.sbp.ui.home.order.SbpUsersAty
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class OrderProcessUserView : LinearLayout {
    private var users: List<ApUser>? = null
    /**
     * Holds the handler list from the last bind; tvAll reads it only in the "处理", unchecked mode.
     */
    private var usersTicker: List<TicketHandlerUserEntity>? = null
    /**
     * Holds checkFlag from the last bind.
     */
    private var clickFlag: Boolean = true
    /**
     * Holds the step name; it is compared against "处理" both here and in bind.
     */
    private var typeName = ""
    private var apTaskSubName: String = ""
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isFocusable = false
        isClickable = false
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_order_process_user, this, true)

        // The listener is set once, but it reads the fields when clicked, so it always reflects
        // the latest bind.
        findViewById<QMUIAlphaTextView>(R.id.tvAll).setOnClickListener {
            // This is the same mode test as in bind. Each handler entity is copied into an ApUser
            // through the positional constructor, so the argument order must match ApUser's
            // parameters; three entities give three ApUsers.
            if("处理"== typeName && !clickFlag){
                val users= mutableListOf<ApUser>()
                usersTicker?.forEach {
                    users.add(ApUser(
                        it.appDeviceId,
                        it.appDeviceType,
                        it.avatar,
                        it.companyId,
                        it.companyName,
                        it.departmentId,
                        it.departmentName,
                        it.entStatus,
                        it.gender,
                        it.isHiddenContact,
                        it.mppDeviceType,
                        it.nickname,
                        it.phone,
                        it.pmppDeviceId,
                        it.pmppDeviceType,
                        it.position,
                        it.realname,
                        it.userId)
                    )
                }
                // If usersTicker is null or empty, an empty list is still passed to the activity.
                SbpUsersAty.lunch(context, users,typeName,apTaskSubName)
            }else{
                // In every other case nothing opens while users is null.
                users?.let { list ->
                    SbpUsersAty.lunch(context, list,typeName,apTaskSubName)
                }
            }

        }
    }

    /**
     * 流程节点名称name
     */
    fun bind(list: List<ApUser>?, name: String, apTaskSubName: String, checkFlag: Boolean,userAuditList: List<TicketHandlerUserEntity>,appId:String) {
        // The fields are assigned before the emptiness check, so the click handler holds this
        // call's values even when the strip ends up hidden.
        users = list
        usersTicker = userAuditList
        typeName = name
        clickFlag = checkFlag
        this.apTaskSubName = apTaskSubName
        // A null or empty ApUser list hides the whole strip and returns before the ivAddUser
        // listener is set, even when userAuditList has entries.
        if (list.isNullOrEmpty()) {
            visibility = GONE
            return
        } else {
            visibility = VISIBLE
            if("处理"== name && !checkFlag ){
                // With no handlers yet, only the add icon shows and both tiles are hidden.
                if(userAuditList.size == 0 ){
                    findViewById<QMUIAlphaTextView>(R.id.tvAll).visibility = GONE
                    findViewById<OrderProcessUserItemView>(R.id.user1).visibility = GONE
                    findViewById<OrderProcessUserItemView>(R.id.user2).visibility = GONE
                    findViewById<ImageView>(R.id.ivAddUser).visibility =VISIBLE
                }else{
                    // tvAll appears only when there are more than two handlers; with three, two
                    // tiles show and tvAll shows.
                    findViewById<QMUIAlphaTextView>(R.id.tvAll).visibility = if (userAuditList.size > 2) VISIBLE else GONE
                    findViewById<ImageView>(R.id.ivAddUser).visibility =VISIBLE
                    findViewById<OrderProcessUserItemView>(R.id.user1).visibility = VISIBLE
                    val user1 = userAuditList[0]
                    findViewById<OrderProcessUserItemView>(R.id.user1).bindJson(user1)
                    // With a single handler, user2 is null, and bindJson(null) also makes that
                    // tile GONE.
                    val user2 = if (userAuditList.size > 1) userAuditList[1] else null
                    findViewById<OrderProcessUserItemView>(R.id.user2).visibility = if (user2 == null) GONE else VISIBLE
                    findViewById<OrderProcessUserItemView>(R.id.user2).bindJson(user2)

                }

            }else{
                // In this mode the add icon is hidden and the ApUser list fills the tiles, with
                // tvAll again shown only above two users.
                findViewById<QMUIAlphaTextView>(R.id.tvAll).visibility = if (list.size > 2) VISIBLE else GONE
                findViewById<ImageView>(R.id.ivAddUser).visibility =GONE
                findViewById<OrderProcessUserItemView>(R.id.user1).visibility = VISIBLE
                val user1 = list[0]
                findViewById<OrderProcessUserItemView>(R.id.user1).bind(user1)
                val user2 = if (list.size > 1) list[1] else null
                findViewById<OrderProcessUserItemView>(R.id.user2).visibility = if (user2 == null) GONE else VISIBLE
                findViewById<OrderProcessUserItemView>(R.id.user2).bind(user2)
            }
        }


        // The listener is replaced on every non-empty bind and captures this call's userAuditList
        // and appId; it needs the view's context to be an Activity for the cast to succeed.
        findViewById<ImageView>(R.id.ivAddUser).setOnClickListener{
            Logger.d("================userAuditList"+userAuditList.toString())
            OrderHandleAty.lunch(context as Activity,"","",userAuditList,"","sbp_order_user",appId,1)
        }
    }

}

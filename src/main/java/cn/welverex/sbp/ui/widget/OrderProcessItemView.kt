/*
 * Draws one step of an order-process timeline. bind sets the connector lines from the row's
 * position and whether it is last, and toggles the OrderView block from checkFlag and position. It
 * fills in the task's name and sub-name, then passes the task's users, checkFlag, the handler list
 * and appId on to the nested OrderProcessUserView.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.ApTask
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity

class OrderProcessItemView : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    /**
     * The layout is inflated with attachToRoot true, so its views become children of this row and
     * the findViewById lookups in bind find them; the row itself takes neither focus nor clicks.
     */
    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        isFocusable = false
        isClickable = false
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_order_process_item, this, true)
    }

    fun bind(task: ApTask,position: Int,last: Boolean,checkFlag : Boolean,list: List<TicketHandlerUserEntity>,appId:String) {
        // Row 0 has no line above it, and the last row has neither the bottom connector nor
        // viewLine.
        findViewById<View>(R.id.lineTop).visibility = if (position == 0) INVISIBLE else VISIBLE
        findViewById<View>(R.id.lineBottom).visibility = if (last) INVISIBLE else VISIBLE
        findViewById<View>(R.id.viewLine).visibility = if (last) INVISIBLE else VISIBLE

        // With checkFlag set, OrderView is shown; without it, only row 0 hides it, and other rows
        // leave its visibility as it was.
        if(checkFlag){
            findViewById<ConstraintLayout>(R.id.OrderView).visibility = VISIBLE
        }else if(position == 0){
            findViewById<ConstraintLayout>(R.id.OrderView).visibility = GONE

        }
        // With checkFlag false, row 1 also drops its top line, just as row 0 does.
        if(checkFlag == false && position  == 1){
            findViewById<View>(R.id.lineTop).visibility = INVISIBLE
        }
        findViewById<TextView>(R.id.tvTaskName).text = task.apTaskName
        findViewById<TextView>(R.id.tvTaskSubName).text = task.apTaskSubName

        // A null or empty userlist makes the user strip INVISIBLE rather than GONE, so the row
        // keeps its height.
        if (task.userlist.isNullOrEmpty()) {
            findViewById<OrderProcessUserView>(R.id.ViewUsers).visibility = INVISIBLE
        } else {
            findViewById<OrderProcessUserView>(R.id.ViewUsers).visibility = VISIBLE
            findViewById<OrderProcessUserView>(R.id.ViewUsers).bind(task.userlist,task.apTaskName,task.apTaskSubName,checkFlag ,list, appId)
        }
    }
}

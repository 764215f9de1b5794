/*
 * Shows one user as an avatar and name, bound either from an ApUser through bind or from a
 * TicketHandlerUserEntity through bindJson. The most recent bind call sets userClick, which tells
 * the click handler which stored object to read. A tap removes any UserInfoDialog already
 * registered under the shared tag and shows a new one for that user's id, but only when the
 * context is a FragmentActivity.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.ApUser
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.dialog.UserInfoDialog
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout

class OrderProcessUserItemView : QMUIAlphaLinearLayout {
    private var user: ApUser? = null
    private var userEntity: TicketHandlerUserEntity? = null
    /**
     * bind sets this true and bindJson sets it false. Because user and userEntity both keep their
     * last values, only this flag decides which one a click uses.
     */
    private var userClick: Boolean = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        isFocusable = true
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_order_process_user_item, this, true)
        setOnClickListener {
            if(userClick){
                user?.let { apUser ->
                    val activity = context as? FragmentActivity
                    // If the view's context is not itself a FragmentActivity, the safe cast yields
                    // null and the tap does nothing.
                    activity?.let {
                        // Every tile uses the same tag, so the lookup also finds a dialog opened
                        // from a different tile.
                        val tag = UserInfoDialog::class.java.simpleName
                        (activity.supportFragmentManager.findFragmentByTag(tag) as? UserInfoDialog)?.apply {
                            val ft = activity.supportFragmentManager.beginTransaction()
                            ft.remove(this)
                            // The removal is committed synchronously before the new dialog is
                            // shown, so two dialogs never share the tag; the state-loss variant
                            // does not throw after state has been saved.
                            ft.commitNowAllowingStateLoss()
                        }
                        UserInfoDialog().apply {
                            // The user's id is passed as a string through the dialog's
                            // three-argument show.
                            show(it.supportFragmentManager, tag, apUser.userId.toString())
                        }
                    }
                }
            }else{
                // This branch runs the same flow as the one above, taking the id from the entity
                // bound by bindJson.
                userEntity?.let { entity ->
                    val activity = context as? FragmentActivity
                    activity?.let {
                        val tag = UserInfoDialog::class.java.simpleName
                        (activity.supportFragmentManager.findFragmentByTag(tag) as? UserInfoDialog)?.apply {
                            val ft = activity.supportFragmentManager.beginTransaction()
                            ft.remove(this)
                            ft.commitNowAllowingStateLoss()
                        }
                        UserInfoDialog().apply {
                            show(it.supportFragmentManager, tag, entity.userId.toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * A null user hides the tile with GONE, but userClick is still reset to true.
     */
    fun bind(user: ApUser?) {
        this.user = user
        userClick = true
        if (user == null) {
            visibility = GONE
        } else {
            visibility = VISIBLE
            findViewById<TextView>(R.id.tvUserName).text = user.realname
            findViewById<SbpHeaderView>(R.id.viewHeader).bind(user.avatar, user.realname)
        }
    }

    /**
     * A null entity hides the tile, and userClick stays false until bind is called again.
     */
    fun bindJson(user: TicketHandlerUserEntity?) {
        userEntity = user
        userClick = false
        if (user == null) {
            visibility = GONE
        } else {
            visibility = VISIBLE
            findViewById<TextView>(R.id.tvUserName).text = user.realname
            findViewById<SbpHeaderView>(R.id.viewHeader).bind(user.avatar, user.realname)
        }
    }

}

/*
 * Looks up the department name view once, when the holder is built, so binding a recycled row only
 * sets its text.
 */
package cn.welverex.lzm.user.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.user.R

/**
 * A sub-department row of the contact list.
 */
class DepartmentHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvName: TextView = view.findViewById(R.id.tvName)
}

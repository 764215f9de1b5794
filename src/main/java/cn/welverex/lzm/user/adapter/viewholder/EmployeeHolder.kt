/*
 * Looks up the five views of a contact row once, when the holder is built, so binding a recycled
 * row only sets content and visibility. Both the image avatar and the text avatar are held because
 * a row shows one or the other.
 */
package cn.welverex.lzm.user.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.user.R

/**
 * A contact row: avatar (or the name's text avatar when it fails), name, position, and the divider
 * above the first contact.
 */
class EmployeeHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvName: TextView = view.findViewById(R.id.tvName)
    val ivAvatar: ImageView = view.findViewById(R.id.ivAvatar)
    val tvAvatar: TextView = view.findViewById(R.id.tvAvatar)
    val tvDetail: TextView = view.findViewById(R.id.tvDetail)
    val divider: View = view.findViewById(R.id.divider)
}

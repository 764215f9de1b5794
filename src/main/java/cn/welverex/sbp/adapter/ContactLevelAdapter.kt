/*
 * Shows an organization hierarchy as a breadcrumb list whose last entry is the level currently
 * shown. Callers push levels with addData, pop them with subData and read the current one with
 * currentData. A click on a row goes back to the adapter, which cuts the list after the clicked
 * level, redraws, then passes that level to the constructor callback.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.mine.Organization

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * 通讯录
 */
class ContactLevelAdapter(private val context: Context, private val setCurrentOrganization: (item: Organization) -> Unit) : MyBaseAdapter<Organization>(context) {

  override fun addData(list: List<Organization>) {
    dataList.addAll(list)
    notifyDataSetChanged()
  }

  fun subData(size: Int) {
    // Removes up to size entries from the end, capped at dataSize, so asking to remove 5 from 3
    // entries clears all 3.
    for (i in 0 until kotlin.math.min(size, dataSize)) {
      try {
        dataList.removeAt(dataList.lastIndex)
      } catch (e: Exception) {
      }
    }
    notifyDataSetChanged()
  }

  fun currentData(): Organization? {
    // Null only when no level has been pushed.
    return if (dataList.isEmpty()) null else dataList.last()
  }

  fun lastIndex(): Int {
    // Returns -1 when the list is empty.
    return dataList.lastIndex
  }

  override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<Organization> {
    val textView = QMUIAlphaTextView(context)
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
    textView.setPadding(0, textView.context.dp2px(15), 0, textView.context.dp2px(15))
    // The size supplier lets each holder read the live count at bind time. With [A, B, C],
    // clicking B gives subList(2, 3) = [C], leaving [A, B] before the callback receives B.
    return ContactViewHolder(textView, { dataSize }, { item ->
      // Drop every level below the clicked one
      val indexOf = dataList.indexOf(item)
      val list = dataList.subList(indexOf + 1, dataSize)
      dataList.removeAll(list)
      notifyDataSetChanged()
      setCurrentOrganization(item)
    })
  }

  private class ContactViewHolder(private val textView: TextView, private val getDataSize: () -> Int,
                                  setCurrentOrganization: (Organization) -> Unit) : MyBaseViewHolder<Organization>(textView) {
    /**
     * Null until the first bind, so a click before that does nothing.
     */
    private var organization: Organization? = null
    private val normal = ContextCompat.getColor(textView.context, R.color.c6)
    private val act = ContextCompat.getColor(textView.context, R.color.c1)
    /**
     * Loaded only when a row other than the last is first bound.
     */
    private val moreDrawable: Drawable? by lazy { R.mipmap.common_more_gray_icon.toDrawable(textView.context) }

    init {
      textView.setOnClickListener {
        organization?.let {
          setCurrentOrganization(it)
        }
      }
    }

    override fun bind(t: Organization) {
      organization = t
      textView.text = t.departmentName

      val intValue = getDataSize.invoke()

      if (intValue == 1) {
        textView.setTextColor(normal)
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
      } else {
        // The last row is the current level, so it gets the plain color and no arrow. Earlier rows
        // get the highlight color and the arrow. With 3 entries, positions 0 and 1 show the arrow
        // and position 2 does not.
        if (adapterPosition == intValue - 1) {
          textView.setTextColor(normal)
          textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        } else {
          textView.setTextColor(act)
          textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, moreDrawable, null)
        }
      }
    }

  }
}

/*
 * Renders an organization path as a breadcrumb list, with the last entry as the current level.
 * addData pushes levels, subData pops them from the end and currentData reads the newest. A row
 * click returns to the adapter, which trims every level after the clicked one, refreshes, and then
 * hands the clicked level to the constructor callback.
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
class ContactLevelNewAdapter(private val context: Context, private val setCurrentOrganization: (item: Organization) -> Unit) : MyBaseAdapter<Organization>(context) {

  override fun addData(list: List<Organization>) {
    dataList.addAll(list)
    notifyDataSetChanged()
  }

  fun subData(size: Int) {
    // The loop count is min(size, dataSize), so it never runs more times than there are entries.
    // For example, subData(2) on 4 entries leaves 2.
    for (i in 0 until kotlin.math.min(size, dataSize)) {
      try {
        dataList.removeAt(dataList.lastIndex)
      } catch (e: Exception) {
      }
    }
    notifyDataSetChanged()
  }

  fun currentData(): Organization? {
    // Returns null for an empty list instead of throwing.
    return if (dataList.isEmpty()) null else dataList.last()
  }

  fun lastIndex(): Int {
    // Equals -1 when nothing is loaded.
    return dataList.lastIndex
  }

  override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<Organization> {
    val textView = QMUIAlphaTextView(context)
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
    textView.setPadding(0, textView.context.dp2px(15), 0, textView.context.dp2px(15))
    // The holder gets the count through a lambda so it always sees the current size. With [A, B,
    // C, D], clicking B removes subList(2, 4) = [C, D], and then B goes to the callback.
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
     * Set on bind; clicks before any bind are ignored.
     */
    private var organization: Organization? = null
    private val normal = ContextCompat.getColor(textView.context, R.color.c6)
    private val act = ContextCompat.getColor(textView.context, R.color.c1)
    /**
     * Created lazily, on the first bind of a row that is not the last one.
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
        // Only the last position, the current level, is drawn plain without the arrow. With 4
        // entries, rows 0 through 2 get the highlight color and arrow, and row 3 does not.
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

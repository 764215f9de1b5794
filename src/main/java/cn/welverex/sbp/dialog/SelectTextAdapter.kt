/*
 * Shows a list of strings as centered text rows, with the row at selectIndex highlighted.
 * refreshAdapter finds the index of a given text and rebuilds the entities with their select
 * flags. The holder binds each flag to View.isSelected, and SelectTextView turns that into colors
 * and text size. Tapping a row calls refreshAdapter with that row's text, and the optional
 * listener runs only when the tapped view reports itself selected.
 */
package cn.welverex.sbp.dialog

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder

/**
 * 文本快捷选择适配器
 */
internal class SelectTextAdapter(
    context: Context,
    private val listener: (() -> Unit)? = null
) : MyBaseAdapter<SelectTextEntity>(context) {

    private var selectIndex = 0
    /**
     * Every entity passed here gets its flag reset from selectIndex, so what is shown follows the
     * adapter's index rather than any stored flag.
     */
    override fun covertData(t: SelectTextEntity, pos: Int): SelectTextEntity {
        t.select = pos == selectIndex
        return t
    }

    override fun createHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): MyBaseViewHolder<SelectTextEntity> {
        return SelectTextViewHolder(SelectTextView(parent.context), object :View.OnClickListener{
            override fun onClick(view: View) {
                val tag = view.tag
                if (tag is SelectTextEntity) {
                    // With duplicate strings the first match wins, so tapping a later duplicate
                    // highlights the earlier row.
                    refreshAdapter(dataList.map { it.text }, tag.text)
                    if (view.isSelected) {
                        listener?.invoke()
                    }
                }
            }
        })
    }

    /**
     * 刷新适配器
     */
    fun refreshAdapter(list: List<String>, currentText: String = "") {
        // Falls back to the first row when currentText is blank or not found; for example, list
        // [a, b, c] with "x" selects index 0.
        selectIndex = 0
        if (currentText.isNotBlank()) {
            for (i in list.indices) {
                if (list[i] == currentText) {
                    selectIndex = i
                    break
                }
            }
        }
        // New entities replace the old ones, so no flag from an earlier entity carries over.
        refreshData(list.mapIndexed { index, s ->
            SelectTextEntity(s, selectIndex == index)
        })
    }

    val selectText: String
        get() {
            // When dataList is empty, index 0 throws and the catch returns an empty string.
            return try {
                dataList[selectIndex].text
            } catch (e: Exception) {
                ""
            }
        }

    /**
     * 字符串选择控件
     */
    class SelectTextView(context: Context) : AppCompatTextView(context) {

        //选中文字颜色
        private val selectColor = ContextCompat.getColor(context, R.color.c4)

        //未选中文字颜色
        private val unSelectColor = ContextCompat.getColor(context, R.color.c6)

        //选中文字大小
        private val selectSize = 25f

        //未选中文字大小
        private val unSelectSize = 21f


        init {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
            // 15dp goes to left and right and lrPading (6dp) goes to top and bottom.
            dp2px(context, 15).let {
                dp2px(context, 6).let { lrPading ->
                    setPadding(it, lrPading, it, lrPading)
                }
            }
            setBackgroundResource(R.color.c11)
        }

        /**
         * Selected rows get the c9 background, c4 color and 25sp text, and the rest get a
         * translucent background, c6 color and 21sp. Once bind sets the state, this replaces the
         * c11 background from init.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            if (selected) {
                setBackgroundResource(R.color.c9)
                setTextColor(selectColor)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, selectSize)
            } else {
                setBackgroundResource(R.color.translucent)
                setTextColor(unSelectColor)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, unSelectSize)
            }
        }

        /**
         * Shrinks the row to 95% while it is pressed and restores full scale on release.
         */
        override fun setPressed(pressed: Boolean) {
            super.setPressed(pressed)
            val scale = if (pressed) {
                0.95f
            } else {
                1f
            }
            scaleX = scale
            scaleY = scale
        }
    }


    /**
     * 字符串选择控件管理
     */
    class SelectTextViewHolder(
        private val textView: SelectTextView,
        listener: View.OnClickListener
    ) : MyBaseViewHolder<SelectTextEntity>(textView) {

        private var entity: SelectTextEntity? = null;

        init {
            // The tag carries the bound entity to the adapter's shared listener. Clicks before any
            // bind are ignored because entity is still null.
            textView.setOnClickListener {
                entity?.apply {
                    it.tag = this
                    listener.onClick(it)
                }
            }
        }

        override fun bind(t: SelectTextEntity) {
            entity = t
            textView.text = t.text
            textView.isSelected = t.select
        }
    }
}

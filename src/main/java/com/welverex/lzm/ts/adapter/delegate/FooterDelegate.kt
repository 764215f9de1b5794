/*
 * Places one footer view, supplied by the caller, into a row's rlContent container for items whose
 * fieldElementCode is Integer.MIN_VALUE. convert leaves the container alone when the footer is
 * already its only child. Otherwise it clears the container, detaches the footer from any previous
 * parent and adds it.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import cn.welverex.lzm.connector.form.FormTemplateEntity

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R

class FooterDelegate(private val footerView: View?) : ItemViewDelegate<FormTemplateEntity> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_footer
    }

    override fun convert(holder: ViewHolder?, t: FormTemplateEntity, position: Int) {
        holder?.run {
            val rlContent = getView<RelativeLayout>(R.id.rlContent)
            rlContent?.run {
                if (footerView == null) {
                    return@run
                }

                // Returning here avoids detaching and re-adding the same view on every rebind.
                if (childCount == 1 && getChildAt(0) == footerView) {
                    return@run
                }

                removeAllViews()

                // A View can have only one parent, and addView throws if it already has one, so
                // the footer is first removed from wherever it was.
                footerView.parent?.run {
                    (this as? ViewGroup)?.removeView(footerView)
                }

                addView(footerView)
            }
        }
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == Integer.MIN_VALUE
    }
}

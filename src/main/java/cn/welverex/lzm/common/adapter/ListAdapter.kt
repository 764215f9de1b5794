package cn.welverex.lzm.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * A ListView adapter over data-binding rows: each row is [layoutId] inflated through data binding,
 * with its item set as the variable [variableId].
 */
class ListAdapter<T>(
    private val items: List<T>,
    private val layoutId: Int,
    private val variableId: Int
) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): T = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding: ViewDataBinding = convertView?.let { DataBindingUtil.getBinding<ViewDataBinding>(it) }
            ?: DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutId, parent, false)
        binding.setVariable(variableId, items[position])
        binding.executePendingBindings()
        return binding.root
    }
}

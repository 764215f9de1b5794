/*
 * Keeps its own copy of the items in dataList and leaves holder creation to subclasses through
 * createHolder. Each item passes through covertData before it reaches MyBaseViewHolder.bind, and
 * every change to the list calls one of RecyclerView's notify methods.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class MyBaseAdapter<T>(context: Context) : RecyclerView.Adapter<MyBaseViewHolder<T>>() {
    private val inflater = LayoutInflater.from(context)
    val dataList = mutableListOf<T>()

    val dataSize
        get() = dataList.size


    open fun refreshData(list: List<T>) {
        // This equality check also stops a call with dataList itself, which clear would empty
        // before addAll could copy it. Equal lists still trigger a full refresh.
        if (dataList != list) {
            dataList.clear()
            dataList.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * 移除单条数据
     */
    open fun removeOne(item: T) {
        // Only the first equal item is removed, and the full refresh happens even when nothing was
        // removed.
        if (dataList.contains(item)) {
            dataList.remove(item)
        }
        notifyDataSetChanged()
    }

    /**
     * 刷新单条数据
     */
    open fun refreshOne(item: T) {
        // Matches with equals and takes the first hit; an item that is not found causes no notify.
        val pos = dataList.indexOf(item)
        if (pos < 0) {
            return
        }
        refreshOne(pos)
    }

    /**
     * 刷新单条数据
     */
    open fun refreshOne(position: Int) {
        notifyItemChanged(position)
    }

    open fun addData(list: List<T>) {
        val start = dataList.size
        dataList.addAll(list)
        // For example, with 5 items and 3 added, this calls notifyItemRangeInserted(5, 3).
        notifyItemRangeInserted(start, dataSize - start)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyBaseViewHolder<T> {
        return createHolder(inflater, parent, viewType)
    }

    /**
     * 创建对应的holder
     */
    abstract fun createHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): MyBaseViewHolder<T>

    override fun getItemCount(): Int {
        return dataSize
    }

    override fun onBindViewHolder(holder: MyBaseViewHolder<T>, position: Int) {
        holder.bind(covertData(dataList[position], position))
    }

    /**
     * Subclasses may override this to change an item before it is bound; by default the stored
     * item is returned as is.
     */
    open fun covertData(item: T, position: Int): T {
        return item
    }
}

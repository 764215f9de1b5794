/*
 * Wraps another RecyclerView adapter and adds one full-span footer row that shows loading or
 * no-more text. Binding the footer, or any row in the second half of the list, calls
 * loadMoreListener when a load is allowed. A load blocks further loads until the caller runs
 * finishLoadMore, and setNoMoreData(true) stops them until it is cleared. Observers and attachment
 * are forwarded to the wrapped adapter.
 */
package cn.welverex.lzm.common.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.welverex.lzm.common.R

/**
 * 注意：调用完刷新或推送，是需要调用setNoMoreData、finishLoadMore。
 */
class LoadMoreAdapter<VH : RecyclerView.ViewHolder>(
    private val subAdapter: RecyclerView.Adapter<VH>,
    private val color: Int? = null,
    private val loadMoreListener: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var loading: Boolean = false
    private var noMore: Boolean = false
    var notifyListener: ((position: Int) -> Unit)? = null
    private val loadingText = "正在加载数据"
    private val noMoreText = "已经到底了哟"
    companion object {
        /**
         * Sentinel view type for the footer. It must not clash with any type the wrapped adapter
         * returns.
         */
        private const val LOAD_MORE_ITEM_TYPE = -10000
    }

    private var preload = true

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == LOAD_MORE_ITEM_TYPE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_load_more, parent, false)
            // Full-span staggered-grid params let the footer stretch across every column.
            val params =
                StaggeredGridLayoutManager.LayoutParams(
                    StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
                )
            if (color != null)
                view.setBackgroundColor(color)
            params.setFullSpan(true)
            view.layoutParams = params
            LoadMoreViewHolder(view)
        } else
            subAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is the footer; for example, 5 sub items give an itemCount of 6, and
        // position 5 is the footer.
        return if (position >= itemCount - 1) {
            LOAD_MORE_ITEM_TYPE
        } else {
            subAdapter.getItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        val itemCount = subAdapter.itemCount
        // An empty wrapped list gets no footer, so nothing starts a load until it has items.
        return if (itemCount > 0) itemCount + 1 else itemCount
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (getItemViewType(position) != LOAD_MORE_ITEM_TYPE) {
            subAdapter.onBindViewHolder(holder as VH, position)
            // With 10 sub items itemCount is 11, so binding position 5 or later starts a load
            // early.
            if (preload && position >= itemCount / 2 && canLoadMore())
                loadMore()
        } else if (canLoadMore()) {
            (holder as LoadMoreViewHolder).loading(loadingText)
            loadMore()
        } else if (noMore)
            (holder as LoadMoreViewHolder).noMore(noMoreText)
        else if (loading)
            (holder as LoadMoreViewHolder).loading(loadingText)
    }

    /**
     * An itemCount greater than 1 means at least one real item plus the footer.
     */
    private fun canLoadMore() = itemCount > 1 && !noMore && !loading

    private fun loadMore() {
        // The listener runs first, and loading then blocks repeat calls until finishLoadMore
        // resets it.
        loadMoreListener?.invoke()
        loading = true
    }

    fun setNoMoreData(noMoreData: Boolean) {
        this.noMore = noMoreData
        // Rebinding the footer switches its text, and notifyListener receives the same footer
        // position.
        notifyItemChanged(itemCount - 1)
        notifyListener?.invoke(itemCount - 1)
    }


    fun finishLoadMore() {
        loading = false
        notifyItemChanged(itemCount - 1)
        notifyListener?.invoke(itemCount - 1)
    }

    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        subAdapter.registerAdapterDataObserver(observer)
    }

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.unregisterAdapterDataObserver(observer)
        subAdapter.unregisterAdapterDataObserver(observer)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        subAdapter.onAttachedToRecyclerView(recyclerView)
    }

}

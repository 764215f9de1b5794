/*
 * Stand-in for hongyangAndroid's base-adapter library (com.zhy.adapter), which no registry serves:
 * a RecyclerView adapter over a list whose rows can be of several kinds. Each kind is an
 * ItemViewDelegate; the first delegate that claims an item gives its row layout and binds it.
 * An optional listener hears clicks and long clicks on whole rows.
 */
package com.zhy.adapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ItemViewDelegateManager;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    protected ItemViewDelegateManager<T> mItemViewDelegateManager = new ItemViewDelegateManager<>();
    protected OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        return mItemViewDelegateManager.getItemViewType(mDatas.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewDelegate<T> delegate = mItemViewDelegateManager.getItemViewDelegate(viewType);
        return ViewHolder.createViewHolder(mContext, parent, delegate.getItemViewLayoutId());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Row listeners go on before convert, so a listener that convert sets on the row wins.
        if (mOnItemClickListener != null) {
            setRowListeners(holder);
        }
        mItemViewDelegateManager.convert(holder, mDatas.get(position), position);
    }

    /**
     * Sets the row listeners at bind time, and only when a listener is already set then, unlike
     * the library, which sets them once per holder in onCreateViewHolder; so here a listener set
     * after rows are bound reaches those rows only when they are bound again.
     */
    private void setRowListeners(final ViewHolder holder) {
        View row = holder.getConvertView();
        row.setOnClickListener(v -> {
            OnItemClickListener listener = mOnItemClickListener;
            int position = holder.getBindingAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, holder, position);
            }
        });
        row.setOnLongClickListener(v -> {
            OnItemClickListener listener = mOnItemClickListener;
            int position = holder.getBindingAdapterPosition();
            return listener != null && position != RecyclerView.NO_POSITION
                    && listener.onItemLongClick(v, holder, position);
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /** The list the adapter shows (the one it was given, not a copy). */
    public List<T> getDatas() {
        return mDatas;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mItemViewDelegateManager.addDelegate(delegate);
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Hears clicks and long clicks on whole rows. */
    public interface OnItemClickListener {

        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}

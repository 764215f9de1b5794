/*
 * Stand-in for hongyangAndroid's base-adapter library (com.zhy.adapter), which no registry serves:
 * keeps the delegates of a MultiItemTypeAdapter, gives each its own view type (in the order they
 * were added), and picks the first delegate that claims an item.
 */
package com.zhy.adapter.recyclerview.base;

import java.util.ArrayList;
import java.util.List;

public class ItemViewDelegateManager<T> {

    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public void addDelegate(ItemViewDelegate<T> delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("ItemViewDelegate is null");
        }
        delegates.add(delegate);
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegate matches the item at position " + position);
    }

    public ItemViewDelegate<T> getItemViewDelegate(int viewType) {
        return delegates.get(viewType);
    }

    public void convert(ViewHolder holder, T item, int position) {
        delegates.get(getItemViewType(item, position)).convert(holder, item, position);
    }
}

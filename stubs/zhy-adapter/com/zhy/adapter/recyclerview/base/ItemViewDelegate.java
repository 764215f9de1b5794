/*
 * Stand-in for hongyangAndroid's base-adapter library (com.zhy.adapter), which no registry serves:
 * one kind of row of a MultiItemTypeAdapter — its layout, which items it shows, and how it binds
 * an item to the row's ViewHolder.
 */
package com.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}

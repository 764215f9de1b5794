/*
 * Stand-in for hongyangAndroid's base-adapter library (com.zhy.adapter), which no registry serves:
 * the holder of one ListView/GridView row, kept in the row view's tag so a recycled row reuses it.
 * It finds (and remembers) the row's child views by id and has small helpers to fill them.
 */
package com.zhy.adapter.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private final Context context;
    private final int layoutId;
    private int position;

    public ViewHolder(Context context, View itemView, ViewGroup parent, int position, int layoutId) {
        this.context = context;
        this.convertView = itemView;
        this.position = position;
        this.layoutId = layoutId;
        itemView.setTag(this);
    }

    /**
     * The holder of a recycled row when it has the same layout, or a new row inflated from
     * layoutId otherwise.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
            int position) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Checks the layout id before reuse, unlike the library, which reuses the holder of
            // any recycled row and only updates its position.
            if (holder.layoutId == layoutId) {
                holder.position = position;
                return holder;
            }
        }
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView, parent, position, layoutId);
    }

    /** The child view with the given id, or null when the row has none. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }

    /** The row's root view. */
    public View getConvertView() {
        return convertView;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }
}

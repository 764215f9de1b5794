/*
 * Adds no behaviour to ExpressDialog beyond naming the bottom-menu layout resource; both
 * constructors pass the context, and optionally a RecyclerView layout manager, straight to the
 * parent.
 */
package cn.welverex.lzm.user.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.common.dialog.ExpressDialog;
import cn.welverex.lzm.user.R;

public class BottomMenu<T> extends ExpressDialog<T> {

    public BottomMenu(Context context) {
        super(context);
    }

    public BottomMenu(Context context, RecyclerView.LayoutManager layoutManager) {
        super(context, layoutManager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_bottom_common;
    }
}

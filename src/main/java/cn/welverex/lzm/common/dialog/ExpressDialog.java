/*
 * Shows items of type T in a popup anchored to the bottom of the screen. The popup holds an
 * inflated layout with a title and a RecyclerView, which is a 3-column grid unless another layout
 * manager is passed in. setItems fills the adapter's list in place. Each row shows item.toString()
 * and is highlighted when it equals selectItem. When a listener is set, tapping a row records the
 * selection, redraws every row, reports the item and dismisses the popup. Each show call builds a
 * new window around the same content view, and dismiss closes only the last one built.
 */
package cn.welverex.lzm.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.common.R;
import cn.welverex.lzm.common.util.DisplayUtil;
import cn.welverex.lzm.common.widget.CustomPopWindow;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷弹窗Dialog
 */
public class ExpressDialog<T> {

    private Context context;
    View contentView;

    private CommonAdapter<T> adapter;
    private CustomPopWindow popWindow;

    private RecyclerView lvContent;
    private ItemClickListener listener;
    private TextView title;

    private int checkedPosition = -1;
    /**
     * The highlight compares items with equals, not by position, so a value equal to any row marks
     * that row, and null marks none.
     */
    private T selectItem;

    public ExpressDialog(Context context) {
        init(context, new GridLayoutManager(context, 3));
    }

    public ExpressDialog(Context context, RecyclerView.LayoutManager layoutManager) {
        init(context, layoutManager);
    }

    private void init(Context context, RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.express_dialog, null);
        title = contentView.findViewById(R.id.title);
        lvContent = (RecyclerView) contentView.findViewById(R.id.lv_content);
        // The adapter starts with an empty list that setItems and resetItems change in place
        // through getDatas. getLayoutId is called here, during construction, so a subclass
        // override runs before that subclass's own fields are set.
        adapter = new CommonAdapter<T>(context, getLayoutId(), new ArrayList<>()) {
            @Override
            protected void convert(ViewHolder holder, T item, int position) {
                TextView contentView = holder.getView(R.id.tvContent);
                contentView.setText(item.toString());
                contentView.setSelected(item.equals(selectItem));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, a tap does nothing: no highlight, no selection
                        // change and no dismiss.
                        if (listener != null) {
                            contentView.setSelected(true);
                            selectItem = item;
                            // Every row is rebound, so the row that was selected before loses its
                            // highlight and only rows equal to the new item stay selected.
                            adapter.notifyDataSetChanged();
                            listener.onItemClick(item);
                            dismiss();
                        }
                    }
                });
            }
        };
        lvContent.setLayoutManager(layoutManager);
        lvContent.setAdapter(adapter);
    }

    /**
     * An override may supply another row layout, but it must still contain a TextView with the id
     * tvContent, because convert looks that view up.
     */
    protected @LayoutRes
    int getLayoutId() {
        return R.layout.express_dialog_item;
    }


    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public ItemClickListener<T> getListener() {
        return listener;
    }

    /**
     * This only stores the value; visible rows show the highlight after the next rebind, for
     * example after setItems.
     */
    public void setSelectItem(T item) {
        selectItem = item;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * 默认选中第一行
     */
    public void setDefaultItem() {
        // An empty list leaves everything unchanged. Otherwise the first item is selected and
        // passed straight to the listener, so a listener must be set first. No rows are redrawn
        // and the popup is not dismissed.
        if (!adapter.getDatas().isEmpty()) {
            T item = adapter.getDatas().get(0);
            setSelectItem(item);
            listener.onItemClick(item);
        }
    }

    public T getSelectItem() {
        return selectItem;
    }

    /**
     * The elements of datas are copied into the adapter's own list, so later changes to datas are
     * not shown.
     */
    public void setItems(List<T> datas) {
        adapter.getDatas().clear();
        adapter.getDatas().addAll(datas);
        adapter.notifyDataSetChanged();
    }

    public void resetItems() {
        adapter.getDatas().clear();
        adapter.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return adapter.getDatas().isEmpty();
    }

    public void show(View view) {
        // The default popup height is 250 dp, converted to pixels for the device's screen density.
        show(view, DisplayUtil.INSTANCE.dip2px(context, 250.0f));
    }

    public void show(View view, int height) {
        // The window spans the full width at the given pixel height and dims the screen behind it
        // to 0.7 alpha. It replaces any earlier window held in popWindow without closing it.
        popWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .enableBackgroundDark(true)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, height)
                .setBgDarkAlpha(0.7f)
                .setView(contentView)
                .create();
        popWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        if (popWindow != null) {
            popWindow.dissmiss();
        }
    }

    public interface ItemClickListener<T> {

        void onItemClick(T item);
    }

    /**
     * The Context is dropped after dismissing, and show reads context, so the dialog cannot be
     * reused after this.
     */
    public void onDestory() {
        dismiss();
        context = null;
    }
}

/*
 * Shows a list of address entries, each row with its text and a selection marker that is visible
 * only when the entry reports itself selected, reusing row views through a view holder kept in the
 * row's tag.
 */
package com.welverex.lzm.ts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.welverex.lzm.connector.address.bean.IAddressInfo;

import com.welverex.lzm.ts.R;

import java.util.List;

public class AddressItemAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private List<? extends IAddressInfo> iAddressInfos;

	public AddressItemAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps a reference to the given list rather than a copy, then redraws; a null list shows as
	 * an empty list.
	 */
	public void setData(List<? extends IAddressInfo> iAddressInfos){
		this.iAddressInfos = iAddressInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return iAddressInfos == null ? 0 : iAddressInfos.size();
	}

	@Override
	public Object getItem(int i) {
		return iAddressInfos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// Only a newly inflated row looks up its two text views; a recycled row takes the holder
		// stored in its tag.
		if(view == null){
			view = inflater.inflate(R.layout.ts_item_address_select,null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_address_name);
			viewHolder.tvIsSelected = (TextView)view.findViewById(R.id.tv_is_selected);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		IAddressInfo item = iAddressInfos.get(position);
		viewHolder.tvName.setText(item.getText());
		if (item.isSelected()) {
			viewHolder.tvIsSelected.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so the row's layout does not
			// shift when selection toggles.
			viewHolder.tvIsSelected.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	class ViewHolder{
		TextView tvIsSelected, tvName;
	}

}

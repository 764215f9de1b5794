/*
 * Drives a three-level address picker in a ViewPager: page 0 lists buildings, page 1 the chosen
 * building's floors and page 2 the chosen floor's doorplates, each page a ListView bound to one of
 * three shared list adapters. A click records the choice, clears lower choices, flags the clicked
 * entry as selected, refills the next level and moves the pager forward. On a doorplate click, or
 * on a floor click when there are only two pages, the registered listener gets building, floor and
 * doorplate.
 */
package com.welverex.lzm.ts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.welverex.lzm.connector.address.bean.AddressFloorInfo;
import cn.welverex.lzm.connector.address.bean.BuildingInfo;
import cn.welverex.lzm.connector.address.bean.Doorplate;
import cn.welverex.lzm.connector.address.service.AddressSelectedListener;

import com.welverex.lzm.ts.R;

import java.util.ArrayList;
import java.util.List;

public class AddressPagerAdapter extends PagerAdapter {

	private int count;
	private Context context;

	private BuildingInfo selectedBuilding;
	private AddressFloorInfo selectedFloor;
	private Doorplate selectedDoor;

	private LayoutInflater inflater;

	private ViewPager pager;

	private AddressSelectedListener selectedListener;

	/**
	 * One adapter per level, created once and reused when a page is rebuilt, so a recreated page
	 * keeps its current rows.
	 */
	private AddressItemAdapter[] addressItemAdapters;

	private List<BuildingInfo> buildingInfos = new ArrayList<>();


	public AddressPagerAdapter(Context context, ViewPager pager, BuildingInfo selectedBuilding, AddressFloorInfo selectedFloor, Doorplate selectedDoor, int count) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.pager = pager;
		this.count = count;
		this.selectedBuilding = selectedBuilding;
		this.selectedFloor = selectedFloor;
		this.selectedDoor = selectedDoor;
		addressItemAdapters = new AddressItemAdapter[]{new AddressItemAdapter(context), new AddressItemAdapter(context), new AddressItemAdapter(context)};
	}

	/**
	 * A null list is ignored. With no preselected building it picks the first building, its first
	 * floor and that floor's first doorplate wherever each exists; a preselected building is kept
	 * even if it is not in the new list.
	 */
	public void setData(List<BuildingInfo> buildingInfos){
		if(buildingInfos == null){
			return;
		}
		this.buildingInfos = buildingInfos;
		if(this.selectedBuilding == null){
			if(buildingInfos.size() >= 1){
				selectedBuilding = buildingInfos.get(0);
				if(selectedBuilding.getFloorList().size() >= 1){
					selectedFloor = selectedBuilding.getFloorList().get(0);
					if(selectedFloor.getDoorplateList() != null && selectedFloor.getDoorplateList().size() >= 1){
						selectedDoor = selectedFloor.getDoorplateList().get(0);
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each call inflates a fresh page and returns the page view itself as the key object,
		// which isViewFromObject and destroyItem rely on.
		View view = LayoutInflater.from(context).inflate(R.layout.ts_address_picker_list, null);
		container.addView(view);
		ListView listView = (ListView) view.findViewById(R.id.lv_address);
		switch (position) {
			case 0:
				addressItemAdapters[0].setData(buildingInfos);
				break;
			case 1:
				// With no building chosen, the floor adapter keeps whatever list it last had,
				// which starts empty.
				if(selectedBuilding != null) {
					addressItemAdapters[1].setData(selectedBuilding.getFloorList());
				}
				break;
			case 2:
				if(selectedFloor != null){
					addressItemAdapters[2].setData(selectedFloor.getDoorplateList());
				}
				break;
		}
		listView.setAdapter(addressItemAdapters[position]);
		checkListener(listView, position);
		return view;
	}

	private void checkListener(ListView listView, int level){
		if(listView.getOnItemClickListener() != null){
			return;
		}
		listView.setOnItemClickListener(new OnAddressItemClickListener(level));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
			case 0:
				// Each title shows the current choice for its level, or an empty string until one
				// is made.
				return selectedBuilding != null ? selectedBuilding.getBuildingName() : "";
			case 1:
				return selectedFloor != null ? selectedFloor.getFloorName() : "";
			case 2:
				return selectedDoor != null ? selectedDoor.getDoorplateName() : "";
		}
		return super.getPageTitle(position);
	}

	class OnAddressItemClickListener implements AdapterView.OnItemClickListener {

		private int level;

		public OnAddressItemClickListener(int level){
			this.level = level;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Lower levels are cleared when a parent changes, so no stale floor or door remains
			// selected.
			switch (level){
				case 0:
					// For example, clicking the third row sets the building to
					// buildingInfos.get(2) and drops floor and door, so titles 1 and 2 become
					// empty.
					selectedBuilding = buildingInfos.get(position);
					selectedFloor = null;
					selectedDoor = null;
					break;
				case 1:
					selectedFloor = selectedBuilding.getFloorList().get(position);
					selectedDoor = null;
					break;
				case 2:
					selectedDoor = selectedFloor.getDoorplateList().get(position);
					break;
			}
			notifySelected(level);
		}
	}

	private void notifySelected(int index){
		switch (index){
			case 0:
				// Flags are compared by reference, so only the chosen object is flagged and all
				// its siblings are cleared.
				for(BuildingInfo buildingInfo : buildingInfos){
					if(buildingInfo == selectedBuilding){
						buildingInfo.setSelected(true);
					} else {
						buildingInfo.setSelected(false);
					}
				}
				addressItemAdapters[1].setData(selectedBuilding.getFloorList());
				// The doorplate page is emptied because a new building has no floor chosen yet.
				addressItemAdapters[2].setData(new ArrayList<Doorplate>());
				addressItemAdapters[2].notifyDataSetChanged();
				pager.setCurrentItem(1);
				break;
			case 1:
				for(AddressFloorInfo floorInfo : selectedBuilding.getFloorList()){
					if(floorInfo == selectedFloor){
						floorInfo.setSelected(true);
					} else {
						floorInfo.setSelected(false);
					}
				}
				addressItemAdapters[2].setData(selectedFloor.getDoorplateList());
				pager.setCurrentItem(2);
				// True only for a two-page picker, where the floor is the last level and is
				// reported at once; selectedDoor is still null after a floor click, so the loop
				// changes no doorplate flags.
				if(count - 1 == 1){
					if(selectedFloor.getDoorplateList() != null) {
						for (Doorplate doorplate : selectedFloor.getDoorplateList()) {
							if(selectedDoor == null) {
								break;
							}
							if (doorplate == selectedDoor) {
								doorplate.setSelected(true);
							} else {
								doorplate.setSelected(false);
							}
						}
					}
					if(selectedListener != null){
						selectedListener.onSelected(selectedBuilding, selectedFloor, selectedDoor);
					}
				}
				break;
			case 2:
				for(Doorplate doorplate : selectedFloor.getDoorplateList()){
					if(selectedDoor == null) {
						break;
					}
					if(doorplate == selectedDoor){
						doorplate.setSelected(true);
					} else {
						doorplate.setSelected(false);
					}
				}
				// The listener fires on every doorplate click, even when the same doorplate is
				// chosen again.
				if(selectedListener != null){
					selectedListener.onSelected(selectedBuilding, selectedFloor, selectedDoor);
				}
				break;
		}
		// Redraws the clicked level's list so its new selection marker shows.
		addressItemAdapters[index].notifyDataSetChanged();
	}

	public void setSelectedListener(AddressSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

}

/*
 * A floor in a building-to-doorplate address hierarchy, holding its id, display name, selection
 * flag and its doorplates. It exposes name, id and flag through IAddressInfo, so generic list code
 * can show floors the same way it shows buildings and doorplates.
 */
package cn.welverex.lzm.connector.address.bean;

import java.util.List;

public class AddressFloorInfo implements IAddressInfo {
    private int floorId;
    private String floorName;
    private List<Doorplate> doorplateList;
    private boolean isSelected;

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public List<Doorplate> getDoorplateList() {
        return doorplateList;
    }

    public void setDoorplateList(List<Doorplate> doorplateList) {
        this.doorplateList = doorplateList;
    }

    @Override
    public String getText() {
        // Returns the floor name itself, so an unset name gives null text.
        return floorName;
    }

    @Override
    public int getId() {
        return floorId;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

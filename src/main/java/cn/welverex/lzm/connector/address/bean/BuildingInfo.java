/*
 * A building node holding its id, name, selection flag and its AddressFloorInfo floors, one level
 * above floors. IAddressInfo exposes name, id and flag, so buildings share generic display code
 * with floors and doorplates.
 */
package cn.welverex.lzm.connector.address.bean;

import java.util.List;

public class BuildingInfo implements IAddressInfo {
    private int buildingId;
    private String buildingName;
    private List<AddressFloorInfo> floorList;
    private boolean isSelected;

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    public List<AddressFloorInfo> getFloorList() {
        // Returns the same list reference the setter stored, not a copy, so changes made by
        // callers show up here.
        return floorList;
    }

    public void setFloorList(List<AddressFloorInfo> floorList) {
        this.floorList = floorList;
    }

    @Override
    public String getText() {
        return buildingName;
    }

    @Override
    public int getId() {
        return buildingId;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

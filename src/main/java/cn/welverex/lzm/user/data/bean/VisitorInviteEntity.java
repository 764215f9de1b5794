/*
 * Holds a visitor-invitation check result: a flag, the reasons the invitation is invalid and the
 * floors it covers, where getFloors can build floor entries from bare floor numbers.
 */
package cn.welverex.lzm.user.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请访客
 */
public class VisitorInviteEntity {
    private int is_blank;
    private List<String> causes;// 不合法原因
    private List<Integer> floorNumber;// 简略的楼层数据，只有楼层号
    private List<VisitorInviteFloorInfo> floors;

    public int getIs_blank() {
        return is_blank;
    }

    public void setIs_blank(int is_blank) {
        this.is_blank = is_blank;
    }

    public List<String> getCauses() {
        return causes;
    }

    public void setCauses(List<String> causes) {
        this.causes = causes;
    }

    public List<Integer> getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(List<Integer> floorNumber) {
        this.floorNumber = floorNumber;
    }

    public List<VisitorInviteFloorInfo> getFloors() {
        if (floors == null) {
            floors = new ArrayList<>();
        }
        // Converts only while the list is empty, filling each entry with the floor number and
        // empty strings or 0 elsewhere, and stores them in the field, so later calls return the
        // same list; floors set through setFloors are never merged with floorNumber.
        if (floors.isEmpty() && floorNumber != null && !floorNumber.isEmpty()) {
            for (Integer floor : floorNumber) {
                // 只有楼层号，其余信息留空
                floors.add(new VisitorInviteFloorInfo("", floor, "", 0));
            }
        }
        return floors;
    }

    public void setFloors(List<VisitorInviteFloorInfo> floors) {
        this.floors = floors;
    }
}

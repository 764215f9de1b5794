/*
 * The lowest address level, a single doorplate with id, name and selection flag, exposed through
 * IAddressInfo as text, id and selected state; it has no child list.
 */
package cn.welverex.lzm.connector.address.bean;

public class Doorplate implements IAddressInfo {
    private int doorplateId;
    private String doorplateName;
    private boolean isSelected;

    public String getDoorplateName() {
        return doorplateName;
    }

    public void setDoorplateName(String doorplateName) {
        this.doorplateName = doorplateName;
    }

    public int getDoorplateId() {
        return doorplateId;
    }

    public void setDoorplateId(int doorplateId) {
        this.doorplateId = doorplateId;
    }


    @Override
    public String getText() {
        return doorplateName;
    }

    @Override
    public int getId() {
        return doorplateId;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        // The flag is kept per instance; nothing here clears the flag on other doorplates.
        isSelected = selected;
    }
}

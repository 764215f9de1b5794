package cn.welverex.lzm.connector.user;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A company the user belongs to or can join, as table "ItemCompany" keeps it; isDefault is 1 for
 * the company the user works in now.
 */
@Entity(tableName = "ItemCompany")
public class ItemCompany implements Serializable {

    @PrimaryKey
    private int companyId;
    private String companyName;
    private String buildingNames;
    private int isDefault;

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public String getBuildingNames() { return buildingNames; }
    public void setBuildingNames(String buildingNames) { this.buildingNames = buildingNames; }
    public int getIsDefault() { return isDefault; }
    public void setIsDefault(int isDefault) { this.isDefault = isDefault; }

    public boolean isDefault() { return isDefault == 1; }
}

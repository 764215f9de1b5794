/*
 * A company entry kept both as a Room entity and as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them: companyId, companyName, buildingNames,
 * isDefault, status. Any change on one side must be mirrored on the other, or the fields come back
 * shifted. Room fills the private fields through the no-argument constructor and the setters.
 */
package cn.welverex.lzm.connector.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A company the user belongs to or can join, as table "ItemCompany" keeps it; isDefault is 1 for
 * the company the user works in now, status is the user's certification there (1 waiting,
 * 2 certified, 3 failed). Parcelable, as the apply screen receives it as a router extra.
 */
@Entity(tableName = "ItemCompany")
public class ItemCompany implements Serializable, Parcelable {

    /**
     * Primary key without autoGenerate, so the company id must be set before insert, and the table
     * holds one row per id.
     */
    @PrimaryKey
    private int companyId;
    private String companyName;
    private String buildingNames;
    private int isDefault;
    private int status;

    public ItemCompany() {
    }

    protected ItemCompany(Parcel in) {
        companyId = in.readInt();
        companyName = in.readString();
        buildingNames = in.readString();
        isDefault = in.readInt();
        status = in.readInt();
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public String getBuildingNames() { return buildingNames; }
    public void setBuildingNames(String buildingNames) { this.buildingNames = buildingNames; }
    public int getIsDefault() { return isDefault; }
    public void setIsDefault(int isDefault) { this.isDefault = isDefault; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    /**
     * Tests for 1 only; getIsDefault gives the raw int, and any value other than 1 reads as false
     * here.
     */
    public boolean isDefault() { return isDefault == 1; }

    /**
     * Only status 2 counts; waiting (1) and failed (3) both give false.
     */
    public boolean isAuthened() { return status == 2; }

    /** The company picker (ExpressDialog) shows an item by its toString. */
    @Override
    public String toString() { return companyName; }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(companyId);
        dest.writeString(companyName);
        dest.writeString(buildingNames);
        dest.writeInt(isDefault);
        dest.writeInt(status);
    }

    /**
     * Rebuilds an item through the Parcel constructor; newArray only allocates an array of nulls.
     */
    public static final Creator<ItemCompany> CREATOR = new Creator<ItemCompany>() {
        @Override
        public ItemCompany createFromParcel(Parcel in) { return new ItemCompany(in); }

        @Override
        public ItemCompany[] newArray(int size) { return new ItemCompany[size]; }
    };
}

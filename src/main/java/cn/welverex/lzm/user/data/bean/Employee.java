package cn.welverex.lzm.user.data.bean;

/**
 * 通讯录员工
 */
public class Employee {
    private String realname;
    private String phone;
    private String avatar;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}

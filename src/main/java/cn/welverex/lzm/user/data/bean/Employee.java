/*
 * Plain bean for one contact in a department's contacts. Its four string fields are reached only
 * through the getters and setters, and each is null until set.
 */
package cn.welverex.lzm.user.data.bean;

/**
 * 通讯录员工
 */
public class Employee {
    private String realname;
    private String phone;
    private String avatar;
    private String position;// 职位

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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}

/*
 * Plain bean for one node of the company contact tree. children holds the nested departments and
 * contacts holds the staff directly in this one, so the whole tree is reached by recursing into
 * children.
 */
package cn.welverex.lzm.user.data.bean;

import java.util.List;

/**
 * 部门：子部门与本部门的员工
 */
public class Department {
    private int departmentId;
    private String departmentName;
    private List<Department> children;// 子部门
    private List<Employee> contacts;// 部门员工

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    /**
     * Returns the list as it was set, or null if it never was.
     */
    public List<Department> getChildren() {
        return children;
    }

    public void setChildren(List<Department> children) {
        this.children = children;
    }

    public List<Employee> getContacts() {
        return contacts;
    }

    public void setContacts(List<Employee> contacts) {
        this.contacts = contacts;
    }
}

/*
 * Models an organization as a list of department trees plus the employees who belong to no
 * department, both held as plain lists with no defaults, copying or validation.
 */
package cn.welverex.lzm.user.data.bean;

import java.util.List;

/**
 * 组织机构部门树
 */
public class Company {
    private List<Department> organizations;// 部门树
    private List<Employee> ungroup;// 无组员工

    public Company() {
    }

    public List<Department> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<Department> organizations) {
        this.organizations = organizations;
    }

    public List<Employee> getUngroup() {
        return ungroup;
    }

    public void setUngroup(List<Employee> ungroup) {
        this.ungroup = ungroup;
    }
}

/*
 * Describes one user as a serializable bean of mostly plain getter and setter pairs, plus identity
 * and role logic. equals and hashCode both use only id and username, so two users with those
 * fields equal match each other whatever their other fields hold. hasRole answers role checks by
 * scanning the str_roles array, which is set only through setStr_roles; the other role fields are
 * not consulted.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.Objects;

public class User implements Serializable {
    private String address;
    private Integer age;
    private String birth;
    private Department department;
    private String email;
    private String headUrl;
    private Integer id;
    private String mphone;
    private String name;
    private Integer positionId;
    private String qq;
    private Integer sex;
    private String str_role_names;
    private String superiors;
    private String tel;
    private String username;

    private String positionTel;
    private String attendanceModule_Rule_name;
    private Integer attendanceModule_Rule_id;
    private Boolean attendanceModuleFlag;
    private Boolean dailyReportFlag;
    private Boolean inServiceFlag;
    /**
     * Stored by reference: setStr_roles keeps the caller's array, so editing that array later
     * changes what hasRole returns.
     */
    private String[] str_roles;
    private String[] str_roles_name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain User, even with the same id and username.
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        // Objects.equals treats two nulls as equal, so two users that both lack id and username
        // compare equal.
        return Objects.equals(id, user.id) &&
                Objects.equals(username, user.username);
    }

    public String getAddress() {
        return address;
    }

    public Integer getAge() {
        return age;
    }

    public Boolean getAttendanceModuleFlag() {
        return attendanceModuleFlag;
    }

    public Integer getAttendanceModule_Rule_id() {
        return attendanceModule_Rule_id;
    }

    public String getAttendanceModule_Rule_name() {
        return attendanceModule_Rule_name;
    }

    public String getBirth() {
        return birth;
    }

    public Boolean getDailyReportFlag() {
        return dailyReportFlag;
    }

    public Department getDepartment() {
        return department;
    }

    public String getEmail() {
        return email;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getInServiceFlag() {
        return inServiceFlag;
    }

    public String getMphone() {
        return mphone;
    }

    public String getName() {
        return name;
    }

    public Integer getPositionId() {
        return positionId;
    }

    public String getPositionTel() {
        return positionTel;
    }

    public String getQq() {
        return qq;
    }

    public Integer getSex() {
        return sex;
    }

    public String getStr_role_names() {
        return str_role_names;
    }

    public String[] getStr_roles() {
        return str_roles;
    }

    public String[] getStr_roles_name() {
        return str_roles_name;
    }

    public String getSuperiors() {
        return superiors;
    }

    public String getTel() {
        return tel;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Case-sensitive exact match over str_roles, stopping at the first hit; with
     * {"admin","staff"}, hasRole("staff") returns true on the second comparison while
     * hasRole("Admin") returns false.
     */
    public boolean hasRole(String roleName){
        // A null array means the user has no roles, so the answer is false rather than an
        // exception.
        if(this.str_roles == null){
            return false;
        }
        for(String str : this.str_roles){
            // Calls equals on the array element, so a null element throws NullPointerException,
            // while a null roleName simply never matches.
            if(str.equals(roleName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes the same two fields equals compares, keeping equal users in the same hash bucket;
     * changing id or username while the user is held in a HashSet or as a HashMap key leaves it
     * unfindable.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, username);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setAttendanceModuleFlag(Boolean attendanceModuleFlag) {
        this.attendanceModuleFlag = attendanceModuleFlag;
    }

    public void setAttendanceModule_Rule_id(Integer attendanceModule_Rule_id) {
        this.attendanceModule_Rule_id = attendanceModule_Rule_id;
    }

    public void setAttendanceModule_Rule_name(String attendanceModule_Rule_name) {
        this.attendanceModule_Rule_name = attendanceModule_Rule_name;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setDailyReportFlag(Boolean dailyReportFlag) {
        this.dailyReportFlag = dailyReportFlag;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInServiceFlag(Boolean inServiceFlag) {
        this.inServiceFlag = inServiceFlag;
    }

    public void setMphone(String mphone) {
        this.mphone = mphone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPositionId(Integer positionId) {
        this.positionId = positionId;
    }

    public void setPositionTel(String positionTel) {
        this.positionTel = positionTel;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /**
     * Sets only the single-string role field; hasRole ignores it and str_roles_name, so it does
     * not change role checks.
     */
    public void setStr_role_names(String str_role_names) {
        this.str_role_names = str_role_names;
    }

    public void setStr_roles(String[] str_roles) {
        this.str_roles = str_roles;
    }

    public void setStr_roles_name(String[] str_roles_name) {
        this.str_roles_name = str_roles_name;
    }

    public void setSuperiors(String superiors) {
        this.superiors = superiors;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

/*
 * Holds a set of values as one serializable object, each private field read and written only
 * through its own getter and setter, which copy nothing and check nothing. Every field starts null
 * until its setter runs, so callers must handle null lists and null wrapper values. The List and
 * ListView values are shared by reference with whoever set or fetched them, so changing a fetched
 * list changes what the cache holds.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance succeeds only if the objects held in its fields, including
 * list elements, are themselves serializable; otherwise writing it throws
 * NotSerializableException.
 */
public class SystemCache implements Serializable {

    private List<Department> allSubDepartment;
    /**
     * Integer wrapper, not int: it can be null, and unboxing a null value into an int throws
     * NullPointerException.
     */
    private Integer attendance_limit_distance;
    private Integer contract_time_quantum;
    private ListView<ActImpDocs> customizeTaskActIds;
    private ListView<ExtinguisherType> extinguisherTypes;
    private ListView<ExtinguisherboxType> extinguisherboxTypes;
    private ListView<ActImpDocs> leaseExtinguisherActIds;
    private String menus;
    private ListView<User> providers;
    private ListView<ActImpDocs> repairExtinguisherActIds;
    /**
     * Boolean wrapper with three states, true, false or null before setVersionMemoExist is called;
     * using a null value directly in an if test throws NullPointerException.
     */
    private Boolean versionMemoExist;

    public List<Department> getAllSubDepartment() {
        return allSubDepartment;
    }

    public Integer getAttendance_limit_distance() {
        return attendance_limit_distance;
    }

    public Integer getContract_time_quantum() {
        return contract_time_quantum;
    }

    public ListView<ActImpDocs> getCustomizeTaskActIds() {
        return customizeTaskActIds;
    }

    public ListView<ExtinguisherType> getExtinguisherTypes() {
        return extinguisherTypes;
    }

    public ListView<ExtinguisherboxType> getExtinguisherboxTypes() {
        return extinguisherboxTypes;
    }

    public ListView<ActImpDocs> getLeaseExtinguisherActIds() {
        return leaseExtinguisherActIds;
    }

    public String getMenus() {
        return menus;
    }

    public ListView<User> getProviders() {
        return providers;
    }

    public ListView<ActImpDocs> getRepairExtinguisherActIds() {
        return repairExtinguisherActIds;
    }

    public Boolean getVersionMemoExist() {
        return versionMemoExist;
    }

    /**
     * Stores the caller's list itself, so later adds or removes on that list show up in
     * getAllSubDepartment.
     */
    public void setAllSubDepartment(List<Department> allSubDepartment) {
        this.allSubDepartment = allSubDepartment;
    }

    public void setAttendance_limit_distance(Integer attendance_limit_distance) {
        this.attendance_limit_distance = attendance_limit_distance;
    }

    public void setContract_time_quantum(Integer contract_time_quantum) {
        this.contract_time_quantum = contract_time_quantum;
    }

    public void setCustomizeTaskActIds(ListView<ActImpDocs> customizeTaskActIds) {
        this.customizeTaskActIds = customizeTaskActIds;
    }

    public void setExtinguisherTypes(ListView<ExtinguisherType> extinguisherTypes) {
        this.extinguisherTypes = extinguisherTypes;
    }

    public void setExtinguisherboxTypes(ListView<ExtinguisherboxType> extinguisherboxTypes) {
        this.extinguisherboxTypes = extinguisherboxTypes;
    }

    public void setLeaseExtinguisherActIds(ListView<ActImpDocs> leaseExtinguisherActIds) {
        this.leaseExtinguisherActIds = leaseExtinguisherActIds;
    }

    public void setMenus(String menus) {
        this.menus = menus;
    }

    public void setProviders(ListView<User> providers) {
        this.providers = providers;
    }

    public void setRepairExtinguisherActIds(ListView<ActImpDocs> repairExtinguisherActIds) {
        this.repairExtinguisherActIds = repairExtinguisherActIds;
    }

    public void setVersionMemoExist(Boolean versionMemoExist) {
        this.versionMemoExist = versionMemoExist;
    }
}

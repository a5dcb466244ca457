/*
 * A serializable header record for an issue of extinguishers from a source department and
 * storehouse to a target department and storehouse. It carries the process number and instance id,
 * the current step's id, name and sort position, the applicant, the apply time and the total
 * quantity. It holds no logic. AllotExtinguisherItem rows point back to it through their
 * allotExtinguisherForm field.
 */
package com.melvoza.model;

import java.io.Serializable;

public class AllotExtinguisherForm implements Serializable {
    /**
     * 当前流程活动编号
     */
    private String actId;
    /**
     * 当前流程活动名称
     */
    private String actName;
    /**
     * 当前流程活动序号
     */
    private Integer actSort;
    /**
     * 申请日期
     */
    private String applyTime;
    /**
     * 申请人员
     */
    private User applyUser;
    /**
     * Boxed, so it stays null until set. The same holds for actSort and quantityTotalAll.
     */
    private Integer id;
    /**
     * 流程编号
     */
    private String num;
    /**
     * 流程号
     */
    private String processInstanceId;
    /**
     * 总发放量
     */
    private Integer quantityTotalAll;
    /**
     * 源部门
     */
    private Department sourceDepartment;
    /**
     * 源仓库
     */
    private StoreHouse sourceStoreHouse;
    /**
     * 目标部门
     */
    private Department targetDepartment;
    /**
     * 目标仓库
     */
    private StoreHouse targetStoreHouse;

    public String getActId() {
        return actId;
    }

    public String getActName() {
        return actName;
    }

    public Integer getActSort() {
        return actSort;
    }

    /**
     * The apply time is held as a string. No format is enforced here.
     */
    public String getApplyTime() {
        return applyTime;
    }

    public User getApplyUser() {
        return applyUser;
    }

    public Integer getId() {
        return id;
    }

    public String getNum() {
        return num;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public Integer getQuantityTotalAll() {
        return quantityTotalAll;
    }

    public Department getSourceDepartment() {
        return sourceDepartment;
    }

    public StoreHouse getSourceStoreHouse() {
        return sourceStoreHouse;
    }

    public Department getTargetDepartment() {
        return targetDepartment;
    }

    public StoreHouse getTargetStoreHouse() {
        return targetStoreHouse;
    }

    /**
     * Setters store values as given, with no null or range checks.
     */
    public void setActId(String actId) {
        this.actId = actId;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public void setActSort(Integer actSort) {
        this.actSort = actSort;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setApplyUser(User applyUser) {
        this.applyUser = applyUser;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    /**
     * Set directly. Nothing here sums item quantities into this total, so it can differ from its
     * items.
     */
    public void setQuantityTotalAll(Integer quantityTotalAll) {
        this.quantityTotalAll = quantityTotalAll;
    }

    /**
     * Source and target are separate references. Nothing stops them being the same department or
     * storehouse.
     */
    public void setSourceDepartment(Department sourceDepartment) {
        this.sourceDepartment = sourceDepartment;
    }

    public void setSourceStoreHouse(StoreHouse sourceStoreHouse) {
        this.sourceStoreHouse = sourceStoreHouse;
    }

    public void setTargetDepartment(Department targetDepartment) {
        this.targetDepartment = targetDepartment;
    }

    public void setTargetStoreHouse(StoreHouse targetStoreHouse) {
        this.targetStoreHouse = targetStoreHouse;
    }
}

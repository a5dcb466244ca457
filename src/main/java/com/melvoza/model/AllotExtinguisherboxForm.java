/*
 * A serializable header record for an issue of extinguisher boxes from a source department to a
 * target department. It carries the process number and instance id, the current step, the
 * applicant, the apply time, the total quantity and a signData string. Unlike
 * AllotExtinguisherForm, it has no storehouses. It holds no logic.
 */
package com.melvoza.model;

import java.io.Serializable;

public class AllotExtinguisherboxForm implements Serializable {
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
     * Kept as a plain string. Nothing here reads or checks its content.
     */
    private String signData;
    /**
     * 源部门
     */
    private Department sourceDepartment;
    /**
     * 目标部门
     */
    private Department targetDepartment;

    public String getActId() {
        return actId;
    }

    public String getActName() {
        return actName;
    }

    public Integer getActSort() {
        return actSort;
    }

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

    public String getSignData() {
        return signData;
    }

    public Department getSourceDepartment() {
        return sourceDepartment;
    }

    public Department getTargetDepartment() {
        return targetDepartment;
    }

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
     * Set directly. Nothing here sums item quantities into this total.
     */
    public void setQuantityTotalAll(Integer quantityTotalAll) {
        this.quantityTotalAll = quantityTotalAll;
    }

    /**
     * Stores the value as given, with no check on its content or length.
     */
    public void setSignData(String signData) {
        this.signData = signData;
    }

    public void setSourceDepartment(Department sourceDepartment) {
        this.sourceDepartment = sourceDepartment;
    }

    public void setTargetDepartment(Department targetDepartment) {
        this.targetDepartment = targetDepartment;
    }
}

/*
 * Holds the shared fields of a form as plain data behind getter and setter pairs, with no logic of
 * its own. Some values are stored twice, as an Integer id and as an object (departmentRegionId and
 * departmentRegion, departmentId and department). The setters never keep such a pair in step, so
 * code that changes one must change the other. Every object reachable from these fields, such as
 * the Customer, User, Department and RepairExtinguisherSubForm, must itself be Serializable, or
 * writing this form throws NotSerializableException.
 */
package com.melvoza.model;

import java.io.Serializable;

public class RepairExtinguisherBaseForm implements Serializable {

    private Integer id;

    private Integer actSort;

    private String num;

    //申请时间
    private String applyTime;

    //开始时间
    private String startTime;

    //结束时间
    private String endTime;

    /**
     * A Double, so totals built by adding amounts carry binary rounding; for example 0.1 + 0.2
     * gives 0.30000000000000004, so round before comparing or showing.
     */
    private Double priceTotalAll;

    private Customer customer;

    private String address;

    private String addressAlias;

    /**
     * applyUser and belongUser are separate User fields; setting one never sets the other, and
     * they may hold the same user or different ones.
     */
    private User applyUser;

    private User belongUser;

    private Integer departmentRegionId;

    private DepartmentRegion departmentRegion;

    private Integer departmentId;

    private Department department;

    /**
     * actId, actName, actSort and processInstanceId are plain values set from outside; nothing in
     * this class checks that they agree.
     */
    private String actId;

    private String actName;

    private String processInstanceId;

    /**
     * Kept as its own Integer; nothing here ties it to the repairExtinguisherSubForm reference
     * below or to that object's id.
     */
    private Integer previousRepairExtinguisherSubFormId;

    private RepairExtinguisherSubForm repairExtinguisherSubForm;

    /**
     * Any Integer or null is accepted. When comparing it with the FORMTYPE_ constants of
     * RepairExtinguisherSubForm, use equals, because == on two Integer objects compares references
     * and a deserialized value is a new object.
     */
    private Integer formType;

    public String getActId() {
        return actId;
    }

    public String getActName() {
        return actName;
    }

    public Integer getActSort() {
        return actSort;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressAlias() {
        return addressAlias;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public User getApplyUser() {
        return applyUser;
    }

    public User getBelongUser() {
        return belongUser;
    }

    public Customer getCustomer() {
        return customer;
    }

    public Department getDepartment() {
        return department;
    }

    public Integer getDepartmentId() {
        return departmentId;
    }

    public DepartmentRegion getDepartmentRegion() {
        return departmentRegion;
    }

    public Integer getDepartmentRegionId() {
        return departmentRegionId;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getFormType() {
        return formType;
    }

    public Integer getId() {
        return id;
    }

    public String getNum() {
        return num;
    }

    public Integer getPreviousRepairExtinguisherSubFormId() {
        return previousRepairExtinguisherSubFormId;
    }

    public Double getPriceTotalAll() {
        return priceTotalAll;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public RepairExtinguisherSubForm getRepairExtinguisherSubForm() {
        return repairExtinguisherSubForm;
    }

    public String getStartTime() {
        return startTime;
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

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressAlias(String addressAlias) {
        this.addressAlias = addressAlias;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setApplyUser(User applyUser) {
        this.applyUser = applyUser;
    }

    public void setBelongUser(User belongUser) {
        this.belongUser = belongUser;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public void setDepartmentId(Integer departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentRegion(DepartmentRegion departmentRegion) {
        this.departmentRegion = departmentRegion;
    }

    public void setDepartmentRegionId(Integer departmentRegionId) {
        this.departmentRegionId = departmentRegionId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFormType(Integer formType) {
        this.formType = formType;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPreviousRepairExtinguisherSubFormId(Integer previousRepairExtinguisherSubFormId) {
        this.previousRepairExtinguisherSubFormId = previousRepairExtinguisherSubFormId;
    }

    public void setPriceTotalAll(Double priceTotalAll) {
        this.priceTotalAll = priceTotalAll;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public void setRepairExtinguisherSubForm(RepairExtinguisherSubForm repairExtinguisherSubForm) {
        this.repairExtinguisherSubForm = repairExtinguisherSubForm;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}

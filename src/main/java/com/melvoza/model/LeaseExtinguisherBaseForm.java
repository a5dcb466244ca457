/*
 * Holds the shared header of a lease contract. This covers form type, customer, number, workflow
 * step and process id, the region, department and users involved, apply and lease times, address,
 * a settlement flag, business totals and the attached sub-form. Each getter and setter reads or
 * writes one field with no checks, and no equals or hashCode is defined, so instances compare by
 * identity. Several facts are held twice, once as an object and once as an id, and the class does
 * nothing to keep each pair consistent.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * 租赁合同基表
 */
public class LeaseExtinguisherBaseForm  implements Serializable {

    private Integer id;
    private Integer formType;
    /**
     * Customer, DepartmentRegion, Department and User are held as references. Java serialization
     * of this form writes them too, and fails with NotSerializableException if a non-null one is
     * not Serializable.
     */
    private Customer customer;
    private String num;
    private String actName;
    private String actId;
    private String processInstanceId;
    /**
     * departmentRegion and departmentRegionId are independent fields, like department and
     * departmentId. Setting the object does not update the id, and setting the id does not update
     * the object.
     */
    private DepartmentRegion departmentRegion;
    private Department department;
    /**
     * applyUser and belongUser are separate references. They may point to different users or both
     * be null.
     */
    private User applyUser;
    /**
     * Apply, start and end times are strings. No parsing, format check or start-before-end check
     * happens here.
     */
    private String applyTime;
    private String startTime;
    private String endTime;
    private User belongUser;
    private String address;
    private Integer previousLeaseExtinguisherSubFormId;//续租时与上次租赁有关
    /**
     * Boxed Boolean, so an unset flag is null rather than false. Unboxing it in a condition throws
     * NullPointerException.
     */
    private Boolean businessJiesuanFlag;
    private Integer departmentRegionId;
    private Integer departmentId;
    private Integer actSort;
    /**
     * The only field with an initial value, so a new form starts unselected instead of null.
     * setSelected(null) can still make it null.
     */
    private Boolean selected = false;
    private String addressAlias;
    /**
     * The two totals are stored exactly as given, and either may be null. Nothing here compares
     * them or derives one from the other.
     */
    private Double priceTotalAllBusiness;
    private Double priceTotalAllBusinessPaid;
    /**
     * Nested sub-form object, set separately from every id field. Null means none has been
     * attached to this instance.
     */
    private LeaseExtinguisherSubForm leaseExtinguisherSubForm;

    public String getActId() {
        return this.actId;
    }

    public String getActName() {
        return this.actName;
    }

    public Integer getActSort() {
        return this.actSort;
    }

    public String getAddress() {
        return this.address;
    }

    public String getAddressAlias() {
        return this.addressAlias;
    }

    public String getApplyTime() {
        return this.applyTime;
    }

    public User getApplyUser() {
        return this.applyUser;
    }

    public User getBelongUser() {
        return this.belongUser;
    }

    public Boolean getBusinessJiesuanFlag() {
        return this.businessJiesuanFlag;
    }

    public Customer getCustomer() {
        return this.customer;
    }

    public Department getDepartment() {
        return this.department;
    }

    public Integer getDepartmentId() {
        return this.departmentId;
    }

    public DepartmentRegion getDepartmentRegion() {
        return this.departmentRegion;
    }

    public Integer getDepartmentRegionId() {
        return this.departmentRegionId;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public Integer getFormType() {
        return this.formType;
    }

    public Integer getId() {
        return this.id;
    }

    public LeaseExtinguisherSubForm getLeaseExtinguisherSubForm() {
        return this.leaseExtinguisherSubForm;
    }

    public String getNum() {
        return this.num;
    }

    public Integer getPreviousLeaseExtinguisherSubFormId() {
        return this.previousLeaseExtinguisherSubFormId;
    }

    public Double getPriceTotalAllBusiness() {
        return this.priceTotalAllBusiness;
    }

    public Double getPriceTotalAllBusinessPaid() {
        return this.priceTotalAllBusinessPaid;
    }

    public String getProcessInstanceId() {
        return this.processInstanceId;
    }

    public Boolean getSelected() {
        return this.selected;
    }

    public String getStartTime() {
        return this.startTime;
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

    public void setBusinessJiesuanFlag(Boolean businessJiesuanFlag) {
        this.businessJiesuanFlag = businessJiesuanFlag;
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

    public void setLeaseExtinguisherSubForm(LeaseExtinguisherSubForm leaseExtinguisherSubForm) {
        this.leaseExtinguisherSubForm = leaseExtinguisherSubForm;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPreviousLeaseExtinguisherSubFormId(Integer previousLeaseExtinguisherSubFormId) {
        this.previousLeaseExtinguisherSubFormId = previousLeaseExtinguisherSubFormId;
    }

    public void setPriceTotalAllBusiness(Double priceTotalAllBusiness) {
        this.priceTotalAllBusiness = priceTotalAllBusiness;
    }

    public void setPriceTotalAllBusinessPaid(Double priceTotalAllBusinessPaid) {
        this.priceTotalAllBusinessPaid = priceTotalAllBusinessPaid;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}

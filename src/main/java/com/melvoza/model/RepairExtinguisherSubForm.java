/*
 * Holds the full state of a sub form as plain fields behind getter and setter pairs, plus three
 * Integer codes for formType. No setter derives or checks anything: totals, counts, flags, invoice
 * data, location and distance are each stored exactly as given. Related fields such as distance
 * and distanceDesc, or invoiceFlag and invoiceId, agree only if callers set them together. Every
 * date or time is a string, and every flag is a Boolean wrapper that starts null.
 */
package com.melvoza.model;

import java.io.Serializable;

public class RepairExtinguisherSubForm implements Serializable {
    /**
     * These codes are Integer objects, not int constants, so they cannot serve as switch case
     * labels and must be compared with equals. The == operator only works when both sides come
     * from Integer's small-value cache, and a deserialized Integer does not.
     */
    public static final Integer FORMTYPE_YINGYECHANGSUO = 1;
    public static final Integer FORMTYPE_GEREN = 2;
    public static final Integer FORMTYPE_WEIXIANCHANGSUO = 3;
    /**
     * Declared explicitly so that a public no-argument constructor stays available even if another
     * constructor is added.
     */
    public RepairExtinguisherSubForm() {
    }

    /**
     * An Integer, the same type that RepairExtinguisherBaozhangForm uses for
     * repairExtinguisherSubFormId.
     */
    private Integer id;

    private String applyTime;
    private String address;
    private String addressAlias;

    private String num;
    /**
     * These date strings compare as text, which matches time order only when every value uses one
     * fixed-width, zero-padded, year-first format.
     */
    private String startDate;
    private String endDate;
    private String serviceDateProjected;
    private String serviceDateActual;
    private String remindDateProjected;

    private Customer customer;
    /**
     * A plain string kept apart from the customer object; it is not rebuilt when customer changes.
     */
    private String customerUserNames;
    private String customerOrderNum;
    /**
     * Not summed from any item list here; callers set it, and as a Double it carries binary
     * rounding.
     */
    private Double priceTotalAll;

    /**
     * Set by callers; nothing here counts items to fill it.
     */
    private Integer totalQuantity;
    /**
     * An unset flag is null, not false, and using one directly in an if test throws
     * NullPointerException; Boolean.TRUE.equals(flag) treats null as false.
     */
    private Boolean netApplyFlag;
    private Boolean rebuildRepairItemFlag;
    private Boolean netPayFlag;
    private Boolean invoiceFlag;
    /**
     * Independent of invoiceFlag and canApplyInvoice; none of the three setters touches the
     * others.
     */
    private Integer invoiceId;
    /**
     * jiesuanFlag, jiesuanTime and jiesuanUser are set one by one; setting the flag leaves the
     * time and user as they were.
     */
    private Boolean jiesuanFlag;
    private String jiesuanTime;
    private User jiesuanUser;

    private Boolean trialFlag;

    /**
     * distanceDesc is not derived from distance, so updating one leaves the other unchanged.
     */
    private Integer distance;
    private String distanceDesc;

    /**
     * Each coordinate is stored separately, so one can be set while the other stays null.
     */
    private Double latitude;
    private Double longitude;

    private Boolean canApplyInvoice;

    /**
     * The setter accepts any Integer or null, not only FORMTYPE_YINGYECHANGSUO, FORMTYPE_GEREN or
     * FORMTYPE_WEIXIANCHANGSUO.
     */
    private Integer formType;


    /**
     * The region and the department are each stored as both an object and an id, and the setters
     * never keep a pair in step.
     */
    private DepartmentRegion departmentRegion;

    private Integer departmentRegionId;


    private Department department;

    private Integer departmentId;


    public String getAddress() {
        return address;
    }

    public String getAddressAlias() {
        return addressAlias;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public Boolean getCanApplyInvoice() {
        return canApplyInvoice;
    }

    public Customer getCustomer() {
        return customer;
    }

    public String getCustomerOrderNum() {
        return customerOrderNum;
    }

    public String getCustomerUserNames() {
        return customerUserNames;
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

    public Integer getDistance() {
        return distance;
    }

    public String getDistanceDesc() {
        return distanceDesc;
    }

    public String getEndDate() {
        return endDate;
    }

    public Integer getFormType() {
        return formType;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getInvoiceFlag() {
        return invoiceFlag;
    }

    public Integer getInvoiceId() {
        return invoiceId;
    }

    public Boolean getJiesuanFlag() {
        return jiesuanFlag;
    }

    public String getJiesuanTime() {
        return jiesuanTime;
    }

    public User getJiesuanUser() {
        return jiesuanUser;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Boolean getNetApplyFlag() {
        return netApplyFlag;
    }

    public Boolean getNetPayFlag() {
        return netPayFlag;
    }

    public String getNum() {
        return num;
    }

    public Double getPriceTotalAll() {
        return priceTotalAll;
    }

    public Boolean getRebuildRepairItemFlag() {
        return rebuildRepairItemFlag;
    }

    public String getRemindDateProjected() {
        return remindDateProjected;
    }

    public String getServiceDateActual() {
        return serviceDateActual;
    }

    public String getServiceDateProjected() {
        return serviceDateProjected;
    }

    public String getStartDate() {
        return startDate;
    }

    public Integer getTotalQuantity() {
        return totalQuantity;
    }

    public Boolean getTrialFlag() {
        return trialFlag;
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

    public void setCanApplyInvoice(Boolean canApplyInvoice) {
        this.canApplyInvoice = canApplyInvoice;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setCustomerOrderNum(String customerOrderNum) {
        this.customerOrderNum = customerOrderNum;
    }

    public void setCustomerUserNames(String customerUserNames) {
        this.customerUserNames = customerUserNames;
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

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public void setDistanceDesc(String distanceDesc) {
        this.distanceDesc = distanceDesc;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setFormType(Integer formType) {
        this.formType = formType;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInvoiceFlag(Boolean invoiceFlag) {
        this.invoiceFlag = invoiceFlag;
    }

    public void setInvoiceId(Integer invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setJiesuanFlag(Boolean jiesuanFlag) {
        this.jiesuanFlag = jiesuanFlag;
    }

    public void setJiesuanTime(String jiesuanTime) {
        this.jiesuanTime = jiesuanTime;
    }

    public void setJiesuanUser(User jiesuanUser) {
        this.jiesuanUser = jiesuanUser;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setNetApplyFlag(Boolean netApplyFlag) {
        this.netApplyFlag = netApplyFlag;
    }

    public void setNetPayFlag(Boolean netPayFlag) {
        this.netPayFlag = netPayFlag;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPriceTotalAll(Double priceTotalAll) {
        this.priceTotalAll = priceTotalAll;
    }

    public void setRebuildRepairItemFlag(Boolean rebuildRepairItemFlag) {
        this.rebuildRepairItemFlag = rebuildRepairItemFlag;
    }

    public void setRemindDateProjected(String remindDateProjected) {
        this.remindDateProjected = remindDateProjected;
    }

    public void setServiceDateActual(String serviceDateActual) {
        this.serviceDateActual = serviceDateActual;
    }

    public void setServiceDateProjected(String serviceDateProjected) {
        this.serviceDateProjected = serviceDateProjected;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public void setTrialFlag(Boolean trialFlag) {
        this.trialFlag = trialFlag;
    }
}

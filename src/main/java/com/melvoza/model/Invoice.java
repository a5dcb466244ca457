/*
 * Carries one invoice record: the workflow step it sits at, the customer and amount, billing
 * details, recipient and delivery details, and the ids of the lease or repair sub-form it relates
 * to. Every member is a plain getter or setter with no checks. Because equals and hashCode are not
 * overridden, two Invoice objects are equal only when they are the same instance, even if their
 * ids match.
 */
package com.melvoza.model;

import java.io.Serializable;

public class Invoice implements Serializable {
    private Integer id;
    /**
     * actId, actName and actSort record a step of the process named by processInstanceId. This
     * class only stores these values and never changes them itself.
     */
    private String actId;
    private String actName;
    private Integer actSort;
    private String processInstanceId;
    private String customerName;
    private String num;
    /**
     * Stored as a Double, so amounts are binary floating point and can pick up rounding error when
     * summed. Null means no amount has been set.
     */
    private Double amount;
    private String address;
    /**
     * Integer code with no allowed values defined in this class. Any Integer, including null, is
     * accepted.
     */
    private Integer invoiceType;
    private String name;
    private String email;
    /**
     * codeNumber, bankName and bankAccountNumber are free text with no format or length check.
     */
    private String codeNumber;
    private String bankName;
    private String bankAccountNumber;
    /**
     * Recipient name, address and phone are kept apart from customerName and address above.
     * Nothing copies one set into the other.
     */
    private String recipientName;
    private String recipientAddress;
    private String recipientMphone;
    /**
     * Start and end times are kept as text. Nothing here parses them or checks that the end comes
     * after the start.
     */
    private String startTime;
    private String endTime;
    private String errorMsg;
    /**
     * Both sub-form ids are nullable and independent of each other. The class does not require
     * that exactly one of them is set.
     */
    private Integer leaseExtinguisherSubFormId;
    private Integer repairExtinguisherSubFormId;
    /**
     * Held as an object reference, while expressType and expressNum are plain values. When this
     * field is non-null, serializing an Invoice also writes the ExpressCompany, and writeObject
     * throws NotSerializableException if that class is not Serializable.
     */
    private ExpressCompany expressCompany;
    private Integer expressType;
    private String expressNum;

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

    public Double getAmount() {
        return amount;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCodeNumber() {
        return codeNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getEmail() {
        return email;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ExpressCompany getExpressCompany() {
        return expressCompany;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public Integer getExpressType() {
        return expressType;
    }

    public Integer getId() {
        return id;
    }

    public Integer getInvoiceType() {
        return invoiceType;
    }

    public Integer getLeaseExtinguisherSubFormId() {
        return leaseExtinguisherSubFormId;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public String getRecipientMphone() {
        return recipientMphone;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public Integer getRepairExtinguisherSubFormId() {
        return repairExtinguisherSubFormId;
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

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCodeNumber(String codeNumber) {
        this.codeNumber = codeNumber;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setExpressCompany(ExpressCompany expressCompany) {
        this.expressCompany = expressCompany;
    }

    public void setExpressNum(String expressNum) {
        this.expressNum = expressNum;
    }

    public void setExpressType(Integer expressType) {
        this.expressType = expressType;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInvoiceType(Integer invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setLeaseExtinguisherSubFormId(Integer leaseExtinguisherSubFormId) {
        this.leaseExtinguisherSubFormId = leaseExtinguisherSubFormId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public void setRecipientAddress(String recipientAddress) {
        this.recipientAddress = recipientAddress;
    }

    public void setRecipientMphone(String recipientMphone) {
        this.recipientMphone = recipientMphone;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setRepairExtinguisherSubFormId(Integer repairExtinguisherSubFormId) {
        this.repairExtinguisherSubFormId = repairExtinguisherSubFormId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}

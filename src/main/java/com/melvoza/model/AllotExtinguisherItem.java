/*
 * A serializable line of an extinguisher issue: a quantity of one extinguisher type with a memo,
 * applicant and apply time, linked to its AllotExtinguisherForm. The type is kept both as an
 * ExtinguisherType object and as extinguisherTypeId, and each has its own setter.
 */
package com.melvoza.model;

import java.io.Serializable;

public class AllotExtinguisherItem implements Serializable {
    /**
     * 所属发放灭火器
     */
    private AllotExtinguisherForm allotExtinguisherForm;
    /**
     * 申请日期
     */
    private String applyTime;
    /**
     * 申请人员
     */
    private User applyUser;
    /**
     * 类型
     */
    private ExtinguisherType extinguisherType;
    /**
     * 类型
     */
    private Integer extinguisherTypeId;
    /**
     * Boxed, so it stays null until set.
     */
    private Integer id;
    /**
     * 说明
     */
    private String memo;
    /**
     * 数量
     */
    private Integer quantity;

    public AllotExtinguisherForm getAllotExtinguisherForm() {
        return allotExtinguisherForm;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public User getApplyUser() {
        return applyUser;
    }

    public ExtinguisherType getExtinguisherType() {
        return extinguisherType;
    }

    public Integer getExtinguisherTypeId() {
        return extinguisherTypeId;
    }

    public Integer getId() {
        return id;
    }

    public String getMemo() {
        return memo;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setAllotExtinguisherForm(AllotExtinguisherForm allotExtinguisherForm) {
        this.allotExtinguisherForm = allotExtinguisherForm;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setApplyUser(User applyUser) {
        this.applyUser = applyUser;
    }

    /**
     * Does not update extinguisherTypeId, so the object and the id can disagree unless both are
     * set.
     */
    public void setExtinguisherType(ExtinguisherType extinguisherType) {
        this.extinguisherType = extinguisherType;
    }

    public void setExtinguisherTypeId(Integer extinguisherTypeId) {
        this.extinguisherTypeId = extinguisherTypeId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * No range check: a zero, negative or null quantity is stored as given.
     */
    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}

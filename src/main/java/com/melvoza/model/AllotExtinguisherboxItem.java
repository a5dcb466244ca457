/*
 * A serializable line of an extinguisher-box issue: a quantity of one box type with a memo,
 * applicant and apply time, linked to its AllotExtinguisherboxForm. The type is kept both as an
 * ExtinguisherboxType object and as extinguisherboxTypeId, and each has its own setter.
 */
package com.melvoza.model;

import java.io.Serializable;

public class AllotExtinguisherboxItem implements Serializable {
    /**
     * The owning form, whose own quantityTotalAll is set separately and not computed from its
     * lines.
     */
    private AllotExtinguisherboxForm allotExtinguisherboxForm;
    /**
     * Held as a string, with no format enforced here.
     */
    private String applyTime;
    /**
     * 申请人员
     */
    private User applyUser;
    private ExtinguisherboxType extinguisherboxType;
    /**
     * Set independently of extinguisherboxType, so the two can disagree unless both are set.
     */
    private Integer extinguisherboxTypeId;
    private Integer id;
    /**
     * 说明
     */
    private String memo;
    /**
     * 数量
     */
    private Integer quantity;

    public AllotExtinguisherboxForm getAllotExtinguisherboxForm() {
        return allotExtinguisherboxForm;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public User getApplyUser() {
        return applyUser;
    }

    public ExtinguisherboxType getExtinguisherboxType() {
        return extinguisherboxType;
    }

    public Integer getExtinguisherboxTypeId() {
        return extinguisherboxTypeId;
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

    public void setAllotExtinguisherboxForm(AllotExtinguisherboxForm allotExtinguisherboxForm) {
        this.allotExtinguisherboxForm = allotExtinguisherboxForm;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setApplyUser(User applyUser) {
        this.applyUser = applyUser;
    }

    public void setExtinguisherboxType(ExtinguisherboxType extinguisherboxType) {
        this.extinguisherboxType = extinguisherboxType;
    }

    public void setExtinguisherboxTypeId(Integer extinguisherboxTypeId) {
        this.extinguisherboxTypeId = extinguisherboxTypeId;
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

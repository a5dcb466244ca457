/*
 * Records one line of a lease abnormality entry: which type, how many, what kind of abnormality
 * and a note. It has only plain accessors and no equals or hashCode, so instances compare by
 * identity.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * <p>
 * 租赁异常登记表细目
 */

public class LeaseExtinguisherAbnormalItem implements Serializable {

    /**
     * Long id, unlike the Integer ids used by the type models.
     */
    private Long id;
    /**
     * extinguisherTypeId, extinguisherTypeName and the extinguisherType object are each set
     * separately. Nothing keeps the id and name in step with the referenced object.
     */
    private Integer extinguisherTypeId;
    /**
     * Boxed and unchecked, so null, zero and negative values are all accepted.
     */
    private Integer quantity;
    private String extinguisherTypeName;
    /**
     * abnormalTypeId and abnormalTypeName are likewise independent, with no lookup between them.
     */
    private Integer abnormalTypeId;
    private String abnormalTypeName;
    private String memo;
    private ExtinguisherType extinguisherType;

    public Integer getAbnormalTypeId() {
        return this.abnormalTypeId;
    }

    public String getAbnormalTypeName() {
        return this.abnormalTypeName;
    }

    public ExtinguisherType getExtinguisherType() {
        return this.extinguisherType;
    }

    public Integer getExtinguisherTypeId() {
        return this.extinguisherTypeId;
    }

    public String getExtinguisherTypeName() {
        return this.extinguisherTypeName;
    }

    public Long getId() {
        return this.id;
    }

    public String getMemo() {
        return this.memo;
    }

    public Integer getQuantity() {
        return this.quantity;
    }

    public void setAbnormalTypeId(Integer abnormalTypeId) {
        this.abnormalTypeId = abnormalTypeId;
    }

    public void setAbnormalTypeName(String abnormalTypeName) {
        this.abnormalTypeName = abnormalTypeName;
    }

    public void setExtinguisherType(ExtinguisherType extinguisherType) {
        this.extinguisherType = extinguisherType;
    }

    public void setExtinguisherTypeId(Integer extinguisherTypeId) {
        this.extinguisherTypeId = extinguisherTypeId;
    }

    public void setExtinguisherTypeName(String extinguisherTypeName) {
        this.extinguisherTypeName = extinguisherTypeName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}

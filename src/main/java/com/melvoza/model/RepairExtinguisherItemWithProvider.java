/*
 * Pairs an extinguisher type with an Integer quantity and a provider User, all plain fields behind
 * getter and setter pairs that start null.
 */
package com.melvoza.model;

import java.io.Serializable;

public class RepairExtinguisherItemWithProvider implements Serializable {

    private Integer id;

    private Integer quantity;

    /**
     * Held as a full User reference, so serializing this item also serializes that User, which
     * must itself be Serializable.
     */
    private User provider;

    private Integer extinguisherTypeId;

    /**
     * The type is stored as reference, id and name at once; setting one leaves the other two
     * unchanged.
     */
    private ExtinguisherType extinguisherType;

    private String extinguisherTypeName;

    public ExtinguisherType getExtinguisherType() {
        return extinguisherType;
    }

    public Integer getExtinguisherTypeId() {
        return extinguisherTypeId;
    }

    public String getExtinguisherTypeName() {
        return extinguisherTypeName;
    }

    public Integer getId() {
        return id;
    }

    public User getProvider() {
        return provider;
    }

    public Integer getQuantity() {
        return quantity;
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

    public void setId(Integer id) {
        this.id = id;
    }

    public void setProvider(User provider) {
        this.provider = provider;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}

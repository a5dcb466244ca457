/*
 * Pairs an extinguisherTypeName with an Integer quantity through plain getters and setters. Items
 * are told apart only by the name string, and quantity stays null until set.
 */
package com.melvoza.model;

import java.io.Serializable;

public class StorageItem implements Serializable {

    private String extinguisherTypeName;

    private Integer quantity;

    public String getExtinguisherTypeName() {
        return extinguisherTypeName;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setExtinguisherTypeName(String extinguisherTypeName) {
        this.extinguisherTypeName = extinguisherTypeName;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}

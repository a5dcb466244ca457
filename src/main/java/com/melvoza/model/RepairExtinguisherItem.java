/*
 * Holds one line of extinguishers in plain fields behind getter and setter pairs. The line has a
 * type given three ways (id, name and reference), a unit price, a total, a quantity, and the
 * counts already moved in and out.
 */
package com.melvoza.model;

import java.io.Serializable;

public class RepairExtinguisherItem implements Serializable {

    private Integer id;

    private String applyTime;

    private String memo;

    /**
     * price and priceTotal are set separately and neither setter recomputes the other. For a price
     * of 12.5 and a quantity of 4, the caller must store 50.0 in priceTotal itself, and changing
     * quantity afterwards leaves priceTotal stale.
     */
    private Double price;

    private Double priceTotal;

    /**
     * quantity, quantityIn and quantityOut are independent fields; no method here keeps the in or
     * out counts within quantity or above zero.
     */
    private Integer quantity;

    //已进库数量
    private Integer quantityIn;

    //已出库数量
    private Integer quantityOut;

    private Integer extinguisherTypeId;

    private ExtinguisherType extinguisherType;

    private String extinguisherTypeName;

    public String getApplyTime() {
        return applyTime;
    }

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

    public String getMemo() {
        return memo;
    }

    public Double getPrice() {
        return price;
    }

    public Double getPriceTotal() {
        return priceTotal;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getQuantityIn() {
        return quantityIn;
    }

    public Integer getQuantityOut() {
        return quantityOut;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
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

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setPriceTotal(Double priceTotal) {
        this.priceTotal = priceTotal;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setQuantityIn(Integer quantityIn) {
        this.quantityIn = quantityIn;
    }

    public void setQuantityOut(Integer quantityOut) {
        this.quantityOut = quantityOut;
    }
}

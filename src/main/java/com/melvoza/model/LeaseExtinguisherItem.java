/*
 * Serializable bean for one line of a lease: an extinguisher type, an amount and prices, with
 * getters and setters that only read and overwrite fields.
 */
package com.melvoza.model;

import java.io.Serializable;

public class LeaseExtinguisherItem implements Serializable {

	// Fields

	private Integer id;
	private String applyTime;

	/**
	 * The ExtinguisherType object, extinguisherTypeId and extinguisherTypeName are all stored, and
	 * setting one never updates the others. Code that changes the type must set each of them it
	 * relies on.
	 */
	private ExtinguisherType extinguisherType;
	private Integer extinguisherTypeId;

	private Integer quantity;
	private Double price;
	/**
	 * Not computed from quantity and price: for quantity 3 at price 20.0 the caller must also set
	 * priceTotal to 60.0, or it stays null.
	 */
	private Double priceTotal;

	/**
	 * Separate from quantity, with no rule here tying the two together.
	 */
	private Integer quantityNow;
	
	private Integer leaseExtinguisherItemType;
	
	private String extinguisherTypeName;
	
	private String memo;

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

	public Integer getLeaseExtinguisherItemType() {
		return leaseExtinguisherItemType;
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

	public Integer getQuantityNow() {
		return quantityNow;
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

	public void setLeaseExtinguisherItemType(Integer leaseExtinguisherItemType) {
		this.leaseExtinguisherItemType = leaseExtinguisherItemType;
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

	public void setQuantityNow(Integer quantityNow) {
		this.quantityNow = quantityNow;
	}
	
	
	
	
}

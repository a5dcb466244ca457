/*
 * Serializable bean for one line that can reference both an extinguisher type and an extinguisher
 * box type, with quantity, prices and a memo, plus two Integer constants for dialog types. Its
 * getters and setters only read and overwrite fields.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.Date;

public class LeilebItem implements Serializable {

	/**
	 * Boxed Integer constants, so compare them with equals(); no member here ties itemType to
	 * them.
	 */
	public static final Integer LEI_DIALOG_TYPE = 1;
	public static final Integer LEB_DIALOG_TYPE = 2;


	// Fields

	private Integer id;
	/**
	 * java.util.Date is mutable, and the getter and setter pass the same object, so changing the
	 * returned Date changes this item's applyTime.
	 */
	private Date applyTime;

	/**
	 * Type objects and their ids are stored separately: setting extinguisherboxType does not
	 * update extinguisherboxTypeId, or the reverse.
	 */
	private ExtinguisherType extinguisherType;
	
	private ExtinguisherboxType extinguisherboxType;
	private Integer extinguisherboxTypeId;
	


	private Integer extinguisherTypeId;

	
	private Integer quantity;
	private Double price;
	/**
	 * Not derived from quantity and price: quantity 2 at 15.5 needs priceTotal set to 31.0 by the
	 * caller.
	 */
	private Double priceTotal;
	private String  memo;
	private Integer quantityNow;
	private Integer itemType;
	
	public Date getApplyTime() {
		return applyTime;
	}
	public ExtinguisherType getExtinguisherType() {
		return extinguisherType;
	}
	public Integer getExtinguisherTypeId() {
		return extinguisherTypeId;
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
	public Integer getItemType() {
		return itemType;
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
	public void setApplyTime(Date applyTime) {
		this.applyTime = applyTime;
	}
	public void setExtinguisherType(ExtinguisherType extinguisherType) {
		this.extinguisherType = extinguisherType;
	}
	public void setExtinguisherTypeId(Integer extinguisherTypeId) {
		this.extinguisherTypeId = extinguisherTypeId;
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
	public void setItemType(Integer itemType) {
		this.itemType = itemType;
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

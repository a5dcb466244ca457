/*
 * Describes one line of an order: the parent form, the item type as both an object and an id, the
 * applicant and time, the quantity, memo, unit price and line total, and up to three serial-number
 * ranges. Every accessor stores and returns values as given, with no cross-field checks.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.Date;

public class OrderExtinguisherItem implements Serializable {

	private Integer id;
	private OrderExtinguisherForm orderExtinguisherForm; // 申购申请表
	/**
	 * extinguisherType and extinguisherTypeId have separate setters, and nothing keeps them in
	 * step. Code that reads the type must know which of the two was filled.
	 */
	private ExtinguisherType extinguisherType;
	private Integer extinguisherTypeId;
	private User applyUser; // 申请人
	/**
	 * getApplyTime returns the stored Date instance, so mutating the result changes this item.
	 */
	private Date applyTime; // 申请时间
	/**
	 * quantity is a boxed Integer that may be null, and unboxing it without a check throws
	 * NullPointerException.
	 */
	private Integer quantity; //申购数量
	private String memo;
	private Double price; // 单价
	/**
	 * priceTotal is not derived here. With price 120.0 and quantity 5, getPriceTotal still returns
	 * whatever was last passed to setPriceTotal, or null.
	 */
	private Double priceTotal; // 总金额
	/**
	 * Three start/end pairs allow up to three serial ranges. Each bound is a string, so no numeric
	 * order is checked, and unused pairs stay null.
	 */
	private String serialStart_1;
	private String serialEnd_1;
	private String serialStart_2;
	private String serialEnd_2;
	private String serialStart_3;
	private String serialEnd_3;
	
	public Date getApplyTime() {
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
	public OrderExtinguisherForm getOrderExtinguisherForm() {
		return orderExtinguisherForm;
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
	public String getSerialEnd_1() {
		return serialEnd_1;
	}
	public String getSerialEnd_2() {
		return serialEnd_2;
	}
	public String getSerialEnd_3() {
		return serialEnd_3;
	}
	public String getSerialStart_1() {
		return serialStart_1;
	}
	public String getSerialStart_2() {
		return serialStart_2;
	}
	public String getSerialStart_3() {
		return serialStart_3;
	}
	public void setApplyTime(Date applyTime) {
		this.applyTime = applyTime;
	}
	public void setApplyUser(User applyUser) {
		this.applyUser = applyUser;
	}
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
	public void setOrderExtinguisherForm(OrderExtinguisherForm orderExtinguisherForm) {
		this.orderExtinguisherForm = orderExtinguisherForm;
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
	public void setSerialEnd_1(String serialEnd_1) {
		this.serialEnd_1 = serialEnd_1;
	}
	public void setSerialEnd_2(String serialEnd_2) {
		this.serialEnd_2 = serialEnd_2;
	}
	public void setSerialEnd_3(String serialEnd_3) {
		this.serialEnd_3 = serialEnd_3;
	}
	public void setSerialStart_1(String serialStart_1) {
		this.serialStart_1 = serialStart_1;
	}
	public void setSerialStart_2(String serialStart_2) {
		this.serialStart_2 = serialStart_2;
	}
	public void setSerialStart_3(String serialStart_3) {
		this.serialStart_3 = serialStart_3;
	}
	
}

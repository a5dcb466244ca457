/*
 * Describes one line of an order form: the parent OrderExtinguisherboxForm, the type as both an
 * object and an id, the applicant and time, and the quantity, memo, unit price and line total.
 * Unlike OrderExtinguisherItem, it has no serial ranges and keeps applyTime as a string.
 */
package com.melvoza.model;

import java.io.Serializable;

public class OrderExtinguisherboxItem implements Serializable {

	private Integer id;
	private OrderExtinguisherboxForm orderExtinguisherboxForm; // 消防箱申请表
	/**
	 * extinguisherboxType and extinguisherboxTypeId are set separately and can disagree, since
	 * nothing here keeps them in step.
	 */
	private ExtinguisherboxType extinguisherboxType; // 消防箱类型
	private Integer extinguisherboxTypeId; // 消防箱类型ID
	private User applyUser; // 申请人
	private String applyTime; // 申请时间
	private Integer quantity; //申购数量
	private String memo; // 备注
	private Double price; // 单价
	/**
	 * priceTotal is stored as set, not computed from price and quantity. A line with price 80.0
	 * and quantity 3 shows 240.0 only if a caller sets that value.
	 */
	private Double priceTotal; // 总金额
	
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
	public OrderExtinguisherboxForm getOrderExtinguisherboxForm() {
		return orderExtinguisherboxForm;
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
	public void setOrderExtinguisherboxForm(OrderExtinguisherboxForm orderExtinguisherboxForm) {
		this.orderExtinguisherboxForm = orderExtinguisherboxForm;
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
	
}

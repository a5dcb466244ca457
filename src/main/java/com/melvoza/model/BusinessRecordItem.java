/*
 * Holds one item row of a business record as a bean. It carries the parent record and the
 * extinguisher type, both as an object and as a separate id and name. It also has a box type, the
 * item's date span, an abnormal type id and name, a quantity and its subtotal. The accessors only
 * read and write fields.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * 业务单(交接单）子项目
 *
 * 
 */
public class BusinessRecordItem implements Serializable {
	private Integer id;//主键
	/**
	 * Back reference to the owning record. Setting it does not add this item to that record's
	 * businessRecordItems set, so both sides must be set to keep them consistent.
	 */
	private BusinessRecord businessRecord;//对应业务单(交接单)主表
	private ExtinguisherType extinguisherType;//消防器材类型对象
	/**
	 * The id and name beside extinguisherType are separate fields. Changing the object does not
	 * update them, and changing them does not update the object.
	 */
	private Integer extinguisherTypeId;//消防器材类型ID
	private String extinguisherTypeName;//消防器材类型名称
	private ExtinguisherboxType extinguisherboxType;//消防箱类型对象
	
	private String startDate;//金额计算的起始日期
	private String endDate;//金额计算的结束日期
	private Integer abnormalTypeId;// 异常状态类型ID
	private String abnormalTypeName;//异常状态类型名称
	private Integer quantity;//页面数量
	/**
	 * Subtotal for this row. Nothing here computes it from quantity or the dates.
	 */
	private Double priceTotal;//金额小计
	public Integer getAbnormalTypeId() {
		return abnormalTypeId;
	}
	public String getAbnormalTypeName() {
		return abnormalTypeName;
	}
	public BusinessRecord getBusinessRecord() {
		return businessRecord;
	}
	public String getEndDate() {
		return endDate;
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
	public ExtinguisherboxType getExtinguisherboxType() {
		return extinguisherboxType;
	}
	public Integer getId() {
		return id;
	}
	public Double getPriceTotal() {
		return priceTotal;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setAbnormalTypeId(Integer abnormalTypeId) {
		this.abnormalTypeId = abnormalTypeId;
	}
	public void setAbnormalTypeName(String abnormalTypeName) {
		this.abnormalTypeName = abnormalTypeName;
	}
	public void setBusinessRecord(BusinessRecord businessRecord) {
		this.businessRecord = businessRecord;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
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
	public void setExtinguisherboxType(ExtinguisherboxType extinguisherboxType) {
		this.extinguisherboxType = extinguisherboxType;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setPriceTotal(Double priceTotal) {
		this.priceTotal = priceTotal;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	} 
	
}

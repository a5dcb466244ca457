/*
 * Carries one detail line as plain fields behind getter and setter pairs, all null until set. The
 * extinguisher type appears three ways, as an ExtinguisherType reference, an id and a name, and
 * the abnormal type as an id and a name. Each is set on its own, so whoever fills the object must
 * keep them consistent.
 */
package com.melvoza.model;

import java.io.Serializable;

public class RepairExtinguisherBaozhangItem implements Serializable {

	private Long id;
	
	private Integer abnormalTypeId;
	
	private String abnormalTypeName;
	
	/**
	 * Setting this reference leaves extinguisherTypeId and extinguisherTypeName untouched.
	 */
	private ExtinguisherType extinguisherType;
	
	private Integer extinguisherTypeId;
	
	private String extinguisherTypeName;
	
	/**
	 * A boxed Integer, so null is possible and is distinct from zero.
	 */
	private Integer quantity;
	
	private String memo;

	public Integer getAbnormalTypeId() {
		return abnormalTypeId;
	}

	public String getAbnormalTypeName() {
		return abnormalTypeName;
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

	public Long getId() {
		return id;
	}

	public String getMemo() {
		return memo;
	}

	public Integer getQuantity() {
		return quantity;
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

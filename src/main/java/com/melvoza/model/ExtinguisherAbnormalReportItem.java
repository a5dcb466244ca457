/*
 * One line of an abnormal report: the quantity of one extinguisher type from one provider that
 * shares one abnormality type. No equals or hashCode is defined, so two lines with the same values
 * stay distinct inside a set.
 */
package com.melvoza.model;

import java.io.Serializable;

public class ExtinguisherAbnormalReportItem implements Serializable{
	private Integer id;
	
	//灭火器类型
	private ExtinguisherType extinguisherType;
	
	//数量
	private Integer quantity;
	
	//服务商
	private User provider;
	
	//异常类型
	private Integer type;
	
	private String typeName;

	public ExtinguisherType getExtinguisherType() {
		return extinguisherType;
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

	public Integer getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setExtinguisherType(ExtinguisherType extinguisherType) {
		this.extinguisherType = extinguisherType;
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

	/**
	 * type is an Integer code and typeName a separate String. setType does not update typeName, so
	 * both must be set together to match.
	 */
	public void setType(Integer type) {
		this.type = type;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	
}

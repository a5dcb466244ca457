/*
 * Holds one customer-side user as a serializable bean: the user's own id and name, the customer it
 * belongs to by both name and id, two phone fields, identity-document data, and add and modify
 * times. Every field starts null and changes only through its own setter. No method checks or
 * links values, so customerName and customerId can disagree.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.Date;

public class CustomerUser implements Serializable{
	private Integer id;
	private String name;
	private String customerName;
	private Integer customerId;
	private String mphone;
	private String tel;
	private Integer certificateType;
	private String certificateNum;
	private String certificateImage; 
	/**
	 * addTime and lastModifyTime are java.util.Date, which is mutable, and the getters and setters
	 * pass the same instance through, so changing a Date returned by getAddTime also changes this
	 * record.
	 */
	private Date addTime;
	private Date lastModifyTime;

	public Date getAddTime() {
		return addTime;
	}

	public String getCertificateImage() {
		return certificateImage;
	}

	public String getCertificateNum() {
		return certificateNum;
	}

	public Integer getCertificateType() {
		return certificateType;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public Integer getId() {
		return id;
	}

	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	public String getMphone() {
		return mphone;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public void setCertificateImage(String certificateImage) {
		this.certificateImage = certificateImage;
	}

	public void setCertificateNum(String certificateNum) {
		this.certificateNum = certificateNum;
	}

	public void setCertificateType(Integer certificateType) {
		this.certificateType = certificateType;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public void setMphone(String mphone) {
		this.mphone = mphone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Override
	public String toString() {
		// Joins the fields by string concatenation, so a null field prints as null. String fields
		// are wrapped in single quotes and the others are not: id 5 with no name set gives
		// "CustomerUser{id=5, name='null', ...".
		return "CustomerUser{id=" + id + ", name='" + name + "', customerName='"
				+ customerName + "', customerId=" + customerId + ", mphone='"
				+ mphone + "', tel='" + tel + "', certificateType="
				+ certificateType + ", certificateNum='" + certificateNum
				+ "', certificateImage='" + certificateImage + "', addTime="
				+ addTime + ", lastModifyTime=" + lastModifyTime + "}";
	}

}

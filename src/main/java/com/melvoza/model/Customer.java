/*
 * Holds one customer as a plain bean. It carries a name, a mobile number, settlement and customer
 * type codes, several Boolean flags, the applying user's id, the department, and the add and
 * last-modify times. The accessors only read and write fields.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * 客户表
 * 
 *
 */

public class Customer implements Serializable {
	private Integer id;//客户ID
	private String name ;//组织名称
	private String mphone ;//手机
	private Integer settlementType;//结算方式
	private Boolean inserviceFlag;//是否在使用
	/**
	 * settlementType and customerType are bare Integer codes with no mapping in this class, so
	 * their meanings live with whatever code reads them.
	 */
	private Integer customerType;//客户类型
	/**
	 * Like the other flags, this is a boxed Boolean, so an unset value is null. Unboxing it in a
	 * condition throws NullPointerException.
	 */
	private Boolean noContractFlag;//是否无合同客户
	private Boolean bindServiceNumberFlag;//是否已绑定运营商业务号
	private Boolean recvMsgFlag;//是否接收定损短信
	/**
	 * Kept as an id only, unlike the department, which has both an id and an object.
	 */
	private Integer applyUserId;//申请人ID
	private Integer departmentId;//部门ID
	private String addTime ;//添加时间
	private String lastModifyTime ;//最后操作时间
	/**
	 * Held alongside departmentId with no link between them, so setting one leaves the other
	 * unchanged. Code that changes the department should set both.
	 */
	private Department department;//所属部门
	public String getAddTime() {
		return addTime;
	}
	public Integer getApplyUserId() {
		return applyUserId;
	}
	public Boolean getBindServiceNumberFlag() {
		return bindServiceNumberFlag;
	}
	public Integer getCustomerType() {
		return customerType;
	}
	public Department getDepartment() {
		return department;
	}
	public Integer getDepartmentId() {
		return departmentId;
	}
	public Integer getId() {
		return id;
	}
	public Boolean getInserviceFlag() {
		return inserviceFlag;
	}
	public String getLastModifyTime() {
		return lastModifyTime;
	}
	public String getMphone() {
		return mphone;
	}
	public String getName() {
		return name;
	}
	public Boolean getNoContractFlag() {
		return noContractFlag;
	}
	public Boolean getRecvMsgFlag() {
		return recvMsgFlag;
	}
	public Integer getSettlementType() {
		return settlementType;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public void setApplyUserId(Integer applyUserId) {
		this.applyUserId = applyUserId;
	}
	public void setBindServiceNumberFlag(Boolean bindServiceNumberFlag) {
		this.bindServiceNumberFlag = bindServiceNumberFlag;
	}
	public void setCustomerType(Integer customerType) {
		this.customerType = customerType;
	}
	public void setDepartment(Department department) {
		this.department = department;
	}
	public void setDepartmentId(Integer departmentId) {
		this.departmentId = departmentId;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setInserviceFlag(Boolean inserviceFlag) {
		this.inserviceFlag = inserviceFlag;
	}
	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
	public void setMphone(String mphone) {
		this.mphone = mphone;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNoContractFlag(Boolean noContractFlag) {
		this.noContractFlag = noContractFlag;
	}
	public void setRecvMsgFlag(Boolean recvMsgFlag) {
		this.recvMsgFlag = recvMsgFlag;
	}
	public void setSettlementType(Integer settlementType) {
		this.settlementType = settlementType;
	}
	
}

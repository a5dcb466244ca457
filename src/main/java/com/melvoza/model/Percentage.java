/*
 * Holds one percentage record tied to a business record and form: its owner, number, amount and
 * expression, plus who received, dispatched and settled it and when. Every time is a string and
 * every person is a User reference. The accessors store values as given, and nothing links the
 * amount to the expression.
 */
package com.melvoza.model;

import java.io.Serializable;

public class Percentage implements Serializable {
	
	private Integer id;
	/**
	 * businessRecordId and businessRecordNum are stored separately, and nothing checks that they
	 * refer to the same record.
	 */
	private Integer businessRecordId;//业务记录ID
	private String businessRecordNum;//业务记录编号
	private Integer baseFormId; // 业务FORMID
	private User owner; //百分比所有者
	private String num; // 百分比单号

	private Double amount;//金额
	/**
	 * expression is kept only as text; this class never evaluates it or checks it against amount.
	 */
	private String expression;
	
	private User receiver;//接收人 
	private String receiveTime; //接收时间
	private User dispatchUser;//分发人
	private String dispatchTime;  //分发时间
	
	/**
	 * department, jiesuanUser, jiesuanTime and jiesuanFlag are independent, so setting the flag
	 * does not fill in the user or the time.
	 */
	private Department department ;
	private User jiesuanUser;
	private String jiesuanTime;
	/**
	 * jiesuanFlag is a boxed Boolean with no initial value, so it has three states: null before it
	 * is set, then true or false.
	 */
	private Boolean jiesuanFlag ;
	private String applyTime; // 申请时间
	/**
	 * selected starts as false, but setSelected accepts null. After that, getSelected returns
	 * null, and unboxing it in a condition throws NullPointerException.
	 */
	private Boolean selected = false; // 勾选

	public Double getAmount() {
		return amount;
	}
	public String getApplyTime() {
		return applyTime;
	}
	public Integer getBaseFormId() {
		return baseFormId;
	}
	
	public Integer getBusinessRecordId() {
		return businessRecordId;
	}
	public String getBusinessRecordNum() {
		return businessRecordNum;
	}
	public Department getDepartment() {
		return department;
	}
	public String getDispatchTime() {
		return dispatchTime;
	}
	public User getDispatchUser() {
		return dispatchUser;
	}
	public String getExpression() {
		return expression;
	}
	public Integer getId() {
		return id;
	}
	public Boolean getJiesuanFlag() {
		return jiesuanFlag;
	}
	public String getJiesuanTime() {
		return jiesuanTime;
	}
	public User getJiesuanUser() {
		return jiesuanUser;
	}
	public String getNum() {
		return num;
	}
	public User getOwner() {
		return owner;
	}
	public String getReceiveTime() {
		return receiveTime;
	}
	public User getReceiver() {
		return receiver;
	}
	public Boolean getSelected() {
		return selected;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public void setBaseFormId(Integer baseFormId) {
		this.baseFormId = baseFormId;
	}
	public void setBusinessRecordId(Integer businessRecordId) {
		this.businessRecordId = businessRecordId;
	}
	public void setBusinessRecordNum(String businessRecordNum) {
		this.businessRecordNum = businessRecordNum;
	}
	public void setDepartment(Department department) {
		this.department = department;
	}
	public void setDispatchTime(String dispatchTime) {
		this.dispatchTime = dispatchTime;
	}
	public void setDispatchUser(User dispatchUser) {
		this.dispatchUser = dispatchUser;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setJiesuanFlag(Boolean jiesuanFlag) {
		this.jiesuanFlag = jiesuanFlag;
	}
	public void setJiesuanTime(String jiesuanTime) {
		this.jiesuanTime = jiesuanTime;
	}
	public void setJiesuanUser(User jiesuanUser) {
		this.jiesuanUser = jiesuanUser;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public void setOwner(User owner) {
		this.owner = owner;
	}
	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}
	public void setReceiver(User receiver) {
		this.receiver = receiver;
	}
	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
	
	
}

/*
 * Holds one record as plain mutable fields, each reached through a getter and setter pair that
 * stores or returns the value unchanged, so every field starts null and stays null until set.
 * Dates and times are kept as strings, so any parsing, formatting or ordering of them happens in
 * the callers. As a Serializable class with no declared serialVersionUID, it gets one that the JVM
 * computes from the class shape. Adding, removing or retyping a field therefore stops objects
 * written before the change from being read back.
 */
package com.melvoza.model;

import java.io.Serializable;

public class RepairExtinguisherBaozhangForm implements Serializable {

	/**
	 * A Long, unlike the Integer ids of RepairExtinguisherBaseForm and RepairExtinguisherSubForm,
	 * so ids cannot pass between these classes without conversion.
	 */
	private Long id;
	
	private String applyTime;
	
	private String memo;
	
	/**
	 * Stored as a bare Integer, the same type as RepairExtinguisherSubForm's id, rather than as an
	 * object reference.
	 */
	private Integer repairExtinguisherSubFormId;
	
	//异常数量
	private Integer abnormalQuantity;
	
	//报障人员留下的联系方式
	private String phoneNumber;
	
	//报障日期
	private String baozhangDate;
	
	
	//查看完成时间
	private String completeTime;
	
	//处理结果
	private Integer result;
	
	
	//是否需要付费
	private Boolean needPay;

	//报障日期的字符串
	private String strBaozhangDate;
	//负责人
	private String strFuzeren;
	private String strFuzerenUsername;
	
	//报障明细
	private String str_repairExtinguisherBaozhangItems;

	public Integer getAbnormalQuantity() {
		return abnormalQuantity;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public String getBaozhangDate() {
		return baozhangDate;
	}

	public String getCompleteTime() {
		return completeTime;
	}

	public Long getId() {
		return id;
	}

	public String getMemo() {
		return memo;
	}

	/**
	 * Named get rather than is because the field is a Boolean wrapper. An unset value is null, and
	 * using it directly in an if test throws NullPointerException on unboxing.
	 */
	public Boolean getNeedPay() {
		return needPay;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public Integer getRepairExtinguisherSubFormId() {
		return repairExtinguisherSubFormId;
	}

	public Integer getResult() {
		return result;
	}

	public String getStrBaozhangDate() {
		return strBaozhangDate;
	}

	public String getStrFuzeren() {
		return strFuzeren;
	}

	/**
	 * Bean-style tools that name properties from getters see this one as
	 * str_repairExtinguisherBaozhangItems, underscore included, so renaming the field or this pair
	 * changes that external name.
	 */
	public String getStr_repairExtinguisherBaozhangItems() {
		return str_repairExtinguisherBaozhangItems;
	}

	public String getStrFuzerenUsername() {
		return strFuzerenUsername;
	}

	public void setAbnormalQuantity(Integer abnormalQuantity) {
		this.abnormalQuantity = abnormalQuantity;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public void setBaozhangDate(String baozhangDate) {
		this.baozhangDate = baozhangDate;
	}

	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setNeedPay(Boolean needPay) {
		this.needPay = needPay;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setRepairExtinguisherSubFormId(Integer repairExtinguisherSubFormId) {
		this.repairExtinguisherSubFormId = repairExtinguisherSubFormId;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public void setStrBaozhangDate(String strBaozhangDate) {
		this.strBaozhangDate = strBaozhangDate;
	}

	public void setStrFuzeren(String strFuzeren) {
		this.strFuzeren = strFuzeren;
	}

	public void setStr_repairExtinguisherBaozhangItems(String str_repairExtinguisherBaozhangItems) {
		this.str_repairExtinguisherBaozhangItems = str_repairExtinguisherBaozhangItems;
	}

	public void setStrFuzerenUsername(String strFuzerenUsername) {
		this.strFuzerenUsername = strFuzerenUsername;
	}
	
	
}

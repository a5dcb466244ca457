/*
 * Holds the header of an order form: its number, applying department and user, time, overall
 * total, and current workflow node, plus a baseFlag switch. OrderExtinguisherboxItem points back
 * to it, but this class keeps no item list and computes no totals.
 */
package com.melvoza.model;

import java.io.Serializable;

/***
 * 
  * @ClassName: OrderExtinguisherboxForm
  * @Description: 消防箱申请记录表
  */
public class OrderExtinguisherboxForm implements Serializable {
	private Integer id;
	private String num;
	/**
	 * applyDepartment and applyUser are object references that stay null until set. The objects
	 * the caller passes in are stored as they are.
	 */
	private Department applyDepartment;
	private User applyUser;
	private String applyTime;
	/**
	 * priceTotalAll is kept exactly as set and is never summed from the items.
	 */
	private Double priceTotalAll;
	private String processInstanceId; // 流程实例ID
	private String actId; // 当前节点 ID
	private String actName; // 当前节点名称
	private Integer actSort; // 当前节点排序号
	/**
	 * baseFlag is primitive, so it defaults to false and can never be null. Its getter uses the
	 * isX form used for booleans.
	 */
	private boolean baseFlag;

	public String getActId() {
		return actId;
	}

	public String getActName() {
		return actName;
	}

	public Integer getActSort() {
		return actSort;
	}

	public Department getApplyDepartment() {
		return applyDepartment;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public User getApplyUser() {
		return applyUser;
	}

	public Integer getId() {
		return id;
	}

	public String getNum() {
		return num;
	}

	public Double getPriceTotalAll() {
		return priceTotalAll;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public boolean isBaseFlag() {
		return baseFlag;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public void setActSort(Integer actSort) {
		this.actSort = actSort;
	}

	public void setApplyDepartment(Department applyDepartment) {
		this.applyDepartment = applyDepartment;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public void setApplyUser(User applyUser) {
		this.applyUser = applyUser;
	}

	public void setBaseFlag(boolean baseFlag) {
		this.baseFlag = baseFlag;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setPriceTotalAll(Double priceTotalAll) {
		this.priceTotalAll = priceTotalAll;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

}

/*
 * Represents the header of an order: its number, store house, department, applicant and time,
 * overall total, provider, and current workflow node. OrderExtinguisherItem points back to a form,
 * but this class holds no item list and does not recompute priceTotalAll from the items.
 */
package com.melvoza.model;

import java.io.Serializable;

public class OrderExtinguisherForm implements Serializable {

	private Integer id;
	private String num;
	private StoreHouse storeHouse;
	private Department department;
	/**
	 * applyTime is a string here, while OrderExtinguisherItem keeps its applyTime as a Date, so
	 * moving the value between them needs a conversion.
	 */
	private String applyTime;
	private User applyUser;
	/**
	 * priceTotalAll is stored exactly as set; nothing in the form sums item totals into it.
	 */
	private Double priceTotalAll;
	private User providerUser; // 供应商
	private String processInstanceId; // 流程实例ID
	private String actId; // 当前节点 ID
	private String actName; // 当前节点名称
	/**
	 * actId, actName and actSort have separate setters, so recording a new node means calling all
	 * three.
	 */
	private Integer actSort; // 当前节点排序号
	
	public String getActId() {
		return actId;
	}
	public String getActName() {
		return actName;
	}
	public Integer getActSort() {
		return actSort;
	}
	public String getApplyTime() {
		return applyTime;
	}
	public User getApplyUser() {
		return applyUser;
	}
	public Department getDepartment() {
		return department;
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
	public User getProviderUser() {
		return providerUser;
	}
	public StoreHouse getStoreHouse() {
		return storeHouse;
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
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public void setApplyUser(User applyUser) {
		this.applyUser = applyUser;
	}
	public void setDepartment(Department department) {
		this.department = department;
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
	public void setProviderUser(User providerUser) {
		this.providerUser = providerUser;
	}
	public void setStoreHouse(StoreHouse storeHouse) {
		this.storeHouse = storeHouse;
	}

}

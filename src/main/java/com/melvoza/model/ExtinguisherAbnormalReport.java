/*
 * Records one report of abnormal extinguishers for a customer: a number and an apply time, counts
 * and a percentage, a description, optional lease and repair sub-forms, and a set of line items,
 * each giving type, quantity, provider and abnormality type. The class stores these values without
 * computing any of them.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ExtinguisherAbnormalReport implements Serializable{

	private Integer id;
	
	private String num;
	
	private Customer customer;
	
	private String applyTime;
	
	//叫修数量
	private Integer abnormalQuantity;
	
	//灭火器总数
	private Integer totalQuantity;
	
	//叫修率
	private Double abnormalPercent;
	
	//异常说明
	private String content;
	
	//租赁灭火器子表单
    private LeaseExtinguisherSubForm leaseExtinguisherSubForm;
    
  //维修灭火器子表单
    private RepairExtinguisherSubForm repairExtinguisherSubForm;
    
    
	/**
	 * Starts as an empty HashSet, so the getter returns a non-null set until the setter replaces
	 * it, possibly with null. ExtinguisherAbnormalReportItem does not override equals or hashCode,
	 * so the set tells items apart by identity, and two items with the same fields are both kept.
	 */
	private Set<ExtinguisherAbnormalReportItem> extinguisherAbnormalReportItems = new HashSet<ExtinguisherAbnormalReportItem>();

	/**
	 * abnormalPercent is stored, not derived. Setting abnormalQuantity to 3 and totalQuantity to
	 * 60 leaves it unchanged, so the caller must set it too, using one scale throughout, such as
	 * 0.05 or 5.
	 */
	public Double getAbnormalPercent() {
		return abnormalPercent;
	}

	public Integer getAbnormalQuantity() {
		return abnormalQuantity;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public String getContent() {
		return content;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Set<ExtinguisherAbnormalReportItem> getExtinguisherAbnormalReportItems() {
		return extinguisherAbnormalReportItems;
	}

	public Integer getId() {
		return id;
	}

	public LeaseExtinguisherSubForm getLeaseExtinguisherSubForm() {
		return leaseExtinguisherSubForm;
	}

	public String getNum() {
		return num;
	}

	public RepairExtinguisherSubForm getRepairExtinguisherSubForm() {
		return repairExtinguisherSubForm;
	}

	public Integer getTotalQuantity() {
		return totalQuantity;
	}

	public void setAbnormalPercent(Double abnormalPercent) {
		this.abnormalPercent = abnormalPercent;
	}

	public void setAbnormalQuantity(Integer abnormalQuantity) {
		this.abnormalQuantity = abnormalQuantity;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setExtinguisherAbnormalReportItems(
			Set<ExtinguisherAbnormalReportItem> extinguisherAbnormalReportItems) {
		this.extinguisherAbnormalReportItems = extinguisherAbnormalReportItems;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLeaseExtinguisherSubForm(
			LeaseExtinguisherSubForm leaseExtinguisherSubForm) {
		this.leaseExtinguisherSubForm = leaseExtinguisherSubForm;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setRepairExtinguisherSubForm(
			RepairExtinguisherSubForm repairExtinguisherSubForm) {
		this.repairExtinguisherSubForm = repairExtinguisherSubForm;
	}

	public void setTotalQuantity(Integer totalQuantity) {
		this.totalQuantity = totalQuantity;
	}
	
	
}

/*
 * Holds one business record as a bean. It links an applying user, the lease base form and sub
 * form, and a set of item rows. It also carries the jiesuan fields, the start and end dates with
 * the day and year counts used for the amount, and the overall total priceTotalAll. Dates and
 * times are kept as String. Every accessor only reads or writes a field.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 交接单(业务单）
 * 
 *
 */
public class BusinessRecord implements Serializable {
	private Integer id;//主键
	private String num; //业务单号(交接单单号）
	private User applyUser;//业务对应客服员工号
	private String applyTime;//申请时间
	
	private LeaseExtinguisherBaseForm leaseExtinguisherBaseForm ;//租赁:服务单表
	private LeaseExtinguisherSubForm leaseExtinguisherSubForm ;//租赁子表
	
	private Boolean manualFlag ;//是否是第三方填单
	
	/**
	 * Kept as a plain string beside the leaseExtinguisherSubForm reference. The two can be set
	 * independently, and nothing here keeps them in step.
	 */
	private String leaseExtinguisherSubFormNum ;//对应服务工单编号
	private Boolean jiesuanFlag;//默认false, 结算完成后true
	private String jiesuanTime;//结算时间
	private User jiesuanUser;//结算操作用户
	private String memo ; //备注
	private String endDate;//金额计算的结束日期
	private String startDate;//金额计算的起始日期
	/**
	 * useDays and useYear are stored separately, and this class derives neither of them from
	 * startDate and endDate. Whatever computes the amount must set them.
	 */
	private Integer useDays;//记录计算业务的天数
	private Double useYear;//记录计算业务的年数
	/**
	 * Nothing in this class sums the items' priceTotal into this field, so it must be set after
	 * the items are priced.
	 */
	private Double priceTotalAll ;//价格小计合计
	/**
	 * Starts as an empty HashSet, so getBusinessRecordItems returns a set rather than null on a
	 * new record. setBusinessRecordItems replaces the reference outright, so passing null there
	 * makes the getter return null. BusinessRecordItem defines no equals or hashCode, so the set
	 * keeps items by identity, and two items with the same id both stay.
	 */
	private Set<BusinessRecordItem> businessRecordItems = new HashSet<>(0); //业务子项目 
	private Boolean needDistribution;//发放是否完成
	
	public String getApplyTime() {
		return applyTime;
	}
	public User getApplyUser() {
		return applyUser;
	}
	public Set<BusinessRecordItem> getBusinessRecordItems() {
		return businessRecordItems;
	}
	public String getEndDate() {
		return endDate;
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
	public LeaseExtinguisherBaseForm getLeaseExtinguisherBaseForm() {
		return leaseExtinguisherBaseForm;
	}
	public LeaseExtinguisherSubForm getLeaseExtinguisherSubForm() {
		return leaseExtinguisherSubForm;
	}
	public String getLeaseExtinguisherSubFormNum() {
		return leaseExtinguisherSubFormNum;
	}
	public Boolean getManualFlag() {
		return manualFlag;
	}
	public String getMemo() {
		return memo;
	}
	public Boolean getNeedDistribution() {
		return needDistribution;
	}
	public String getNum() {
		return num;
	}
	public Double getPriceTotalAll() {
		return priceTotalAll;
	}
	public String getStartDate() {
		return startDate;
	}
	public Integer getUseDays() {
		return useDays;
	}
	public Double getUseYear() {
		return useYear;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public void setApplyUser(User applyUser) {
		this.applyUser = applyUser;
	}
	public void setBusinessRecordItems(Set<BusinessRecordItem> businessRecordItems) {
		this.businessRecordItems = businessRecordItems;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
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
	public void setLeaseExtinguisherBaseForm(
			LeaseExtinguisherBaseForm leaseExtinguisherBaseForm) {
		this.leaseExtinguisherBaseForm = leaseExtinguisherBaseForm;
	}
	public void setLeaseExtinguisherSubForm(
			LeaseExtinguisherSubForm leaseExtinguisherSubForm) {
		this.leaseExtinguisherSubForm = leaseExtinguisherSubForm;
	}
	public void setLeaseExtinguisherSubFormNum(String leaseExtinguisherSubFormNum) {
		this.leaseExtinguisherSubFormNum = leaseExtinguisherSubFormNum;
	}
	public void setManualFlag(Boolean manualFlag) {
		this.manualFlag = manualFlag;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setNeedDistribution(Boolean needDistribution) {
		this.needDistribution = needDistribution;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public void setPriceTotalAll(Double priceTotalAll) {
		this.priceTotalAll = priceTotalAll;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public void setUseDays(Integer useDays) {
		this.useDays = useDays;
	}
	public void setUseYear(Double useYear) {
		this.useYear = useYear;
	}	
}

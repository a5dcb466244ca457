/*
 * Serializable flat record of one maintenance entry: people, provider and organisation as name
 * strings, the extinguisher type name, measured pressure and weight, place, quantity and dates.
 * Getters and setters only read and overwrite fields, with no validation and no links between
 * them.
 */
package com.melvoza.model;

import java.io.Serializable;

public class MaintenanceItem implements Serializable{
	private Integer id;

	/**
	 * Names are plain Strings, not references to other model objects, so nothing here resolves
	 * them against other records.
	 */
	private String weixiuyuanName;
	private String jianyanyuanName;
	
	/**
	 * Dates are Strings with no format checked, so maintenanceDate and applyTime compare as text,
	 * not as dates.
	 */
	private String maintenanceDate;//检修时间
	
	private String applyTime;

	private String  extinguisherTypeName;
	/**
	 * Boxed Double, so an unset pressure or weight is null rather than 0.0, and unboxing it before
	 * it is set throws NullPointerException.
	 */
	private Double pressure;
	

	private Double weight;



	private String tel;

	private String  applyUserName;

	private String  providerName;
	
	/**
	 * maintenanceOrganization and maintenancePlace are free text, kept apart from providerName.
	 */
	private String maintenanceOrganization;	
	
	private String maintenancePlace;
	/**
	 * Null until set; the setter assigns any value, including zero or a negative number.
	 */
	private Integer quantity;
	

	public String getApplyTime() {
		return applyTime;
	}
	
	public String getApplyUserName() {
		return applyUserName;
	}

	public String getExtinguisherTypeName() {
		return extinguisherTypeName;
	}
	
	public Integer getId() {
		return id;
	}


	public String getJianyanyuanName() {
		return jianyanyuanName;
	}

	public String getMaintenanceOrganization() {
		return maintenanceOrganization;
	}

	public String getMaintenancePlace() {
		return maintenancePlace;
	}


	public Double getPressure() {
		return pressure;
	}

	public String getProviderName() {
		return providerName;
	}


	public Integer getQuantity() {
		return quantity;
	}

	public String getTel() {
		return tel;
	}


	public Double getWeight() {
		return weight;
	}
	public String getWeixiuyuanName() {
		return weixiuyuanName;
	}


	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public void setApplyUserName(String applyUserName) {
		this.applyUserName = applyUserName;
	}
	
	public void setExtinguisherTypeName(String extinguisherTypeName) {
		this.extinguisherTypeName = extinguisherTypeName;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setJianyanyuanName(String jianyanyuanName) {
		this.jianyanyuanName = jianyanyuanName;
	}
	public void setMaintenanceOrganization(String maintenanceOrganization) {
		this.maintenanceOrganization = maintenanceOrganization;
	}
	public void setMaintenancePlace(String maintenancePlace) {
		this.maintenancePlace = maintenancePlace;
	}
	public void setPressure(Double pressure) {
		this.pressure = pressure;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	public void setQuantity(Integer quantity){
		this.quantity=quantity;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setWeight(Double weight) {
		this.weight = weight;
	}
	public void setWeixiuyuanName(String weixiuyuanName) {
		this.weixiuyuanName = weixiuyuanName;
	}
	public String getMaintenanceDate() {
		return maintenanceDate;
	}

	public void setMaintenanceDate(String maintenanceDate) {
		this.maintenanceDate = maintenanceDate;
	}
	
	
}

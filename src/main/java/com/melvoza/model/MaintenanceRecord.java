/*
 * Holds one maintenance entry as flat fields, each with a getter and a setter and nothing between
 * them, so other code can fill and read it and pass it around in serialized form. Names are kept
 * as plain text rather than as references to other model objects, and no value is checked or
 * linked to another.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 
  * @ClassName: MaintenanceRecord
  * @Description: 维修记录
  */
public class MaintenanceRecord implements Serializable {
	 
	/**
	 * All fields are wrapper or reference types, so each starts as null. Callers must check id,
	 * weight and pressure before unboxing them.
	 */
	private Integer id; //id
	private String jianyanyuanName;       // 检验员姓名
	private String weixiuyuanName;      // 维修员名称
	private String extinguisherTypeName;      // 灭火器类型名称
	private String providerName;    // 供应商名称  
	private String maintenanceOrganization ; // 维修机构
	private String maintenancePlace ; // 维修地点
	/**
	 * weight and pressure are boxed Doubles that stay null until set. No unit or range is enforced
	 * here.
	 */
	private Double weight ; // 重量
	private Double pressure ; // 压力
	/**
	 * getMaintenanceDate returns the stored Date object itself, so a caller that mutates the
	 * result changes this record too.
	 */
	private Date maintenanceDate;  // 维修时间
	private String  sm;  //说明
	/**
	 * tel has no format check: any string, including empty or null, is kept as given.
	 */
	private String  tel;
	
	public String getExtinguisherTypeName() {
		return extinguisherTypeName;
	}
	public Integer getId() {
		return id;
	}
	public String getJianyanyuanName() {
		return jianyanyuanName;
	}
	public Date getMaintenanceDate() {
		return maintenanceDate;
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
	public String getSm() {
		return sm;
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
	
	
	public void setExtinguisherTypeName(String extinguisherTypeName) {
		this.extinguisherTypeName = extinguisherTypeName;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setJianyanyuanName(String jianyanyuanName) {
		this.jianyanyuanName = jianyanyuanName;
	}
	public void setMaintenanceDate(Date maintenanceDate) {
		this.maintenanceDate = maintenanceDate;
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
	public void setSm(String sm) {
		this.sm = sm;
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
	
}

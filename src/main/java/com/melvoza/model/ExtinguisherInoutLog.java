/*
 * Records one movement of an extinguisher into or out of a storehouse: which extinguisher, its
 * type name and cylinder number, the source and target storehouse numbers, who moved it and on
 * what date. Each value is a String or Integer copied in by the caller, not a link to an
 * Extinguisher or StoreHouse object, so the entry keeps these values even if those objects change
 * later.
 */
package com.melvoza.model;

import java.io.Serializable;

public class ExtinguisherInoutLog implements Serializable{
	
	private Integer id;
	
	private String serialNumber; //灭火器序列号
	
	/**
	 * extinguisherId is a String because Extinguisher.id is a String, and serialNumber and
	 * serviceNumber are likewise Strings, so the values can be copied over without conversion.
	 */
	private String extinguisherId; //灭火器id
	
	private String serviceNumber; //灭火器维保次数
	
	//灭火器类型名称
	private String extinguisherTypeName;
	
	private String sourceStoreHouseNum; //来源库房
	
	private String targetStoreHouseNum; //目的库房
	
	private String actionUserName; //操作者姓名
	
	/**
	 * inOutDate is free text, so this class enforces no date format, and ordering entries by it is
	 * only correct if every writer uses the same format.
	 */
	private String inOutDate; //日期

	//入库or 出库
	private Integer type;
	
	//灭火器编号
	private String cylinderNumber;

	public String getActionUserName() {
		return actionUserName;
	}

	public String getCylinderNumber() {
		return cylinderNumber;
	}

	public String getExtinguisherId() {
		return extinguisherId;
	}

	public String getExtinguisherTypeName() {
		return extinguisherTypeName;
	}

	public Integer getId() {
		return id;
	}

	public String getInOutDate() {
		return inOutDate;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getServiceNumber() {
		return serviceNumber;
	}

	public String getSourceStoreHouseNum() {
		return sourceStoreHouseNum;
	}

	public String getTargetStoreHouseNum() {
		return targetStoreHouseNum;
	}

	/**
	 * type is a boxed Integer that is null until setType is called, and this class defines no
	 * constants for the in and out codes.
	 */
	public Integer getType() {
		return type;
	}

	public void setActionUserName(String actionUserName) {
		this.actionUserName = actionUserName;
	}

	public void setCylinderNumber(String cylinderNumber) {
		this.cylinderNumber = cylinderNumber;
	}

	public void setExtinguisherId(String extinguisherId) {
		this.extinguisherId = extinguisherId;
	}

	public void setExtinguisherTypeName(String extinguisherTypeName) {
		this.extinguisherTypeName = extinguisherTypeName;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setInOutDate(String inOutDate) {
		this.inOutDate = inOutDate;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setServiceNumber(String serviceNumber) {
		this.serviceNumber = serviceNumber;
	}

	public void setSourceStoreHouseNum(String sourceStoreHouseNum) {
		this.sourceStoreHouseNum = sourceStoreHouseNum;
	}

	public void setTargetStoreHouseNum(String targetStoreHouseNum) {
		this.targetStoreHouseNum = targetStoreHouseNum;
	}

	public void setType(Integer type) {
		this.type = type;
	}


}

/*
 * Describes a department: its names, a prefix and a sort number, a company profile (name, address,
 * phone, bank number and name, seal image), and two pairs of coordinates. All state goes through
 * plain accessors with no checks or derived values.
 */
package com.melvoza.model;

import java.io.Serializable;

public class Department implements Serializable{
	private Integer id;
	
	private String name;
	
	/**
	 * ename and sortnum are public and also have accessors, so other code can write them directly
	 * without calling setEname or setSortnum.
	 */
	public String ename;
	
	/**
	 * base is a primitive boolean, so it is false until setBase(true) is called, while the boxed
	 * fields start null. Its getter is isBase, not getBase.
	 */
	private boolean base;
	
	//前缀
	private String prefix;
	
	//序号
	public Integer sortnum;
	
	
	private String comName;
	
	private String comAddress;
	
	private String comTel;
	
	private String comBankNumber;
	
	private String comBankName;
	
	private String sealImage;
	
	//纬度
	private Double latitude;
	
	//经度
	private Double longitude;

	//网点纬度
	private Double latitude_store;
	
	//网点经度
	private Double longitude_store;

	public String getComAddress() {
		return comAddress;
	}

	public String getComBankName() {
		return comBankName;
	}

	public String getComBankNumber() {
		return comBankNumber;
	}

	public String getComName() {
		return comName;
	}

	public String getComTel() {
		return comTel;
	}

	public String getEname() {
		return ename;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Two independent coordinate pairs are kept: latitude and longitude, and latitude_store and
	 * longitude_store. They are boxed Doubles, so a missing position is null rather than 0.0 and
	 * must be checked before unboxing.
	 */
	public Double getLatitude() {
		return latitude;
	}

	public Double getLatitude_store() {
		return latitude_store;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getLongitude_store() {
		return longitude_store;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSealImage() {
		return sealImage;
	}

	public Integer getSortnum() {
		return sortnum;
	}

	public boolean isBase() {
		return base;
	}

	public void setBase(boolean base) {
		this.base = base;
	}

	public void setComAddress(String comAddress) {
		this.comAddress = comAddress;
	}

	public void setComBankName(String comBankName) {
		this.comBankName = comBankName;
	}

	public void setComBankNumber(String comBankNumber) {
		this.comBankNumber = comBankNumber;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public void setComTel(String comTel) {
		this.comTel = comTel;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLatitude_store(Double latitude_store) {
		this.latitude_store = latitude_store;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setLongitude_store(Double longitude_store) {
		this.longitude_store = longitude_store;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	public void setSealImage(String sealImage) {
		this.sealImage = sealImage;
	}

	public void setSortnum(Integer sortnum) {
		this.sortnum = sortnum;
	}
	
	

}

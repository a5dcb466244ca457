/*
 * Describes one fire extinguisher around its serial number: the customer it is tied to and the
 * names of that customer's users, the service storehouse and provider, its type, cylinder number,
 * address, contract number, service count and dates, pressure and weight readings, position, order
 * number, inspector and repairer names, a status text and a maintenance record. Unlike the other
 * classes here that have an id, its id is a String. Counts, dates and readings are all kept as
 * text, so parsing and comparing them is up to the caller, and nothing here checks or converts a
 * value.
 */
package com.melvoza.model;

import java.io.Serializable;

public class Extinguisher implements Serializable{
	//id
	private String id;
	
	//序列号
	private String serialNumber;
	
	//客户
	private Customer customer;
	
	//客户用户
	private String customerUserNames;
	
	//服务网点
	private StoreHouse storeHouse;
	
	//服务商
	private User providerUser;
	
	//扫码时间
	private String scanTime;
	
	//灭火器类型
    private ExtinguisherType extinguisherType;
    
    //编号
    private String cylinderNum;
    
    //地址
    private String address;
    
    //合同编号
    private String contractNum;
    
    //维保次数
    private String serviceNumber;
    
    //报废年限
    private String discardDate;
    
    //维保有效期
    private String serviceDate;
    
    //压力
    private String pressure;
    
    //重量
    private String weight;
    
    //制造日期
    private String manufactureDate;
    
    //经度
    private Double longitude;
    
    //纬度
    private Double latitude;
    
    //工单编号
    private String orderNum;
    
    //检验人姓名
    private String jianyanyuanName;
    
    //维修人姓名
    private String weixiuyuanName;
    
    /**
     * statusName is this class's only status field, a String set from outside; nothing here
     * derives it from serviceDate, discardDate or any other field.
     */
    private String statusName;
    
    //维保记录
    private MaintenanceRecord maintenanceRecord;

	public String getAddress() {
		return address;
	}

	public String getContractNum() {
		return contractNum;
	}

	public Customer getCustomer() {
		return customer;
	}

	/**
	 * customerUserNames is a plain String kept apart from customer, and setCustomer does not
	 * refresh it, so the two must be set together to match.
	 */
	public String getCustomerUserNames() {
		return customerUserNames;
	}

	public String getCylinderNum() {
		return cylinderNum;
	}

	public String getDiscardDate() {
		return discardDate;
	}

	public ExtinguisherType getExtinguisherType() {
		return extinguisherType;
	}

	public String getId() {
		return id;
	}

	public String getJianyanyuanName() {
		return jianyanyuanName;
	}

	/**
	 * latitude and longitude are boxed Doubles and stay null until set, so code that unboxes them
	 * for a distance or a map needs a null check first.
	 */
	public Double getLatitude() {
		return latitude;
	}
	
	public Double getLongitude() {
		return longitude;
	}

	public MaintenanceRecord getMaintenanceRecord() {
		return maintenanceRecord;
	}

	public String getManufactureDate() {
		return manufactureDate;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getPressure() {
		return pressure;
	}

	public User getProviderUser() {
		return providerUser;
	}

	public String getScanTime() {
		return scanTime;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getServiceDate() {
		return serviceDate;
	}

	/**
	 * serviceNumber holds a count as a String, so ordering it as text puts "10" before "9". Parse
	 * it to a number before sorting or doing arithmetic.
	 */
	public String getServiceNumber() {
		return serviceNumber;
	}

	public String getStatusName() {
		return statusName;
	}

	public StoreHouse getStoreHouse() {
		return storeHouse;
	}

	public String getWeight() {
		return weight;
	}

	public String getWeixiuyuanName() {
		return weixiuyuanName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setContractNum(String contractNum) {
		this.contractNum = contractNum;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerUserNames(String customerUserNames) {
		this.customerUserNames = customerUserNames;
	}

	public void setCylinderNum(String cylinderNum) {
		this.cylinderNum = cylinderNum;
	}

	public void setDiscardDate(String discardDate) {
		this.discardDate = discardDate;
	}

	public void setExtinguisherType(ExtinguisherType extinguisherType) {
		this.extinguisherType = extinguisherType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setJianyanyuanName(String jianyanyuanName) {
		this.jianyanyuanName = jianyanyuanName;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setMaintenanceRecord(MaintenanceRecord maintenanceRecord) {
		this.maintenanceRecord = maintenanceRecord;
	}

	public void setManufactureDate(String manufactureDate) {
		this.manufactureDate = manufactureDate;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	public void setProviderUser(User providerUser) {
		this.providerUser = providerUser;
	}

	public void setScanTime(String scanTime) {
		this.scanTime = scanTime;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}

	public void setServiceNumber(String serviceNumber) {
		this.serviceNumber = serviceNumber;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setStoreHouse(StoreHouse storeHouse) {
		this.storeHouse = storeHouse;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setWeixiuyuanName(String weixiuyuanName) {
		this.weixiuyuanName = weixiuyuanName;
	}

	

	
}

/*
 * Serializable bean for one lease sub-form: its customer and department, dates, address and
 * location, billing and invoice state, several Boolean flags, and the set of LeaseExtinguisherItem
 * lines it holds. Apart from the constructor, which starts the item set empty, every member only
 * reads or overwrites one field. No field is derived from another here, so totals, ids and linked
 * objects agree only if the code filling the form sets them together.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class LeaseExtinguisherSubForm  implements Serializable {

	// Fields
	public static final Integer FORMTYPE_YINGYECHANGSUO = 1;
	public static final Integer FORMTYPE_GEREN = 2;
	public static final Integer FORMTYPE_WEIXIANCHANGSUO = 3;

	private Integer id;
	private String num;
	private String memo;
	private String applyTime;
	private String memoTime;
	
	/**
	 * Linked objects and their ids are held side by side, such as department and departmentId, and
	 * setting one leaves the other as it was.
	 */
	private Customer customer;
	private Integer formType;
	private String customerUserNames;
	private String customerOrderNum;
	private Integer departmentId;
	private Integer departmentRegionId;
	private Department department;
	private DepartmentRegion departmentRegion;
	/**
	 * Stored, not counted from leaseExtinguisherItems: a form with two items of quantity 4 and 6
	 * reports whatever was last set here, not 10.
	 */
	private Integer totalQuantity;
	/**
	 * Dates and times here are Strings, so nothing checks their format or that startDate comes
	 * before endDate; leaseYear is also kept apart from them.
	 */
	private String startDate;
	private String endDate;
	private Integer leaseYear;	
		
	private String address;
	private String addressAlias;
	/**
	 * Held independently of distanceDesc and of latitude and longitude; nothing here computes one
	 * from the others.
	 */
	private Integer distance;
	private String distanceDesc;
	
	/**
	 * Null until set, so a missing location is null rather than 0.0, which is itself a valid
	 * coordinate.
	 */
	private Double latitude;
	private Double longitude;
	private String locationType;
	
	/**
	 * Boolean flags in this class are boxed and start null. Unboxing one in a condition before it
	 * is set throws NullPointerException, while Boolean.TRUE.equals(flag) treats an unset flag as
	 * false.
	 */
	private Boolean xufeiFlag;
	private Boolean ywbgFlag;
	private Boolean trialFlag;
	
	private Boolean bindServiceNumberFlag;//是否绑定服务号
	/**
	 * A plain Integer, with no constants defined in this class for its values.
	 */
	private Integer settlementType;//结算方式
	
	private String remindDateProjected;
	private String serviceDateProjected; 
	private String serviceDateActual;
	

	/**
	 * invoiceFlag, invoiceId and canApplyInvoice are separate fields, and none is updated when
	 * another changes.
	 */
	private Boolean invoiceFlag;
	private Integer invoiceId;	
	private Boolean canApplyInvoice;	
	
	/**
	 * The paid amount is stored beside the total, and no outstanding balance is derived. For a
	 * total of 500.0 with 300.0 paid, the caller must compute the 200.0 difference.
	 */
	private Double priceTotalAllBusiness;	
	private Double priceTotalAllBusinessPaid;

	private User memoUser;	

	private Integer boxTotalQuantity;
	/**
	 * Archive time and archive user are set separately; nothing here requires both or neither.
	 */
	private String archiveTime;
	private User archiveUser;
	/**
	 * 网络申请
	 */
	private Boolean netApplyFlag;
	/**
	 * 网络打款
	 */
	private Boolean netPayFlag;

	private Boolean businessJiesuanFlag;

	/**
	 * HashSet membership uses LeaseExtinguisherItem's equals and hashCode, which that class does
	 * not override. Two distinct item objects with the same id are therefore both kept.
	 */
	private Set<LeaseExtinguisherItem> leaseExtinguisherItems;
		
	
	/**
	 * Starts the item set empty, so getLeaseExtinguisherItems returns a usable set on a new form
	 * instead of null.
	 */
	public LeaseExtinguisherSubForm() {
		leaseExtinguisherItems = new HashSet<LeaseExtinguisherItem>(0);
	}
	
	/**
	 * Returns the live set, not a copy, so adding or removing through it changes this form's
	 * items.
	 */
	public Set<LeaseExtinguisherItem> getLeaseExtinguisherItems() {
		return leaseExtinguisherItems;
	}


	public Boolean getCanApplyInvoice() {
		return canApplyInvoice;
	}


	public Customer getCustomer() {
		return customer;
	}


	public Integer getDepartmentId() {
		return departmentId;
	}


	public Integer getDepartmentRegionId() {
		return departmentRegionId;
	}


	public Integer getId() {
		return id;
	}


	public Boolean getInvoiceFlag() {
		return invoiceFlag;
	}


	public Integer getInvoiceId() {
		return invoiceId;
	}


	public Integer getLeaseYear() {
		return leaseYear;
	}


	public String getMemo() {
		return memo;
	}


	public User getMemoUser() {
		return memoUser;
	}


	public String getNum() {
		return num;
	}


	public Double getPriceTotalAllBusiness() {
		return priceTotalAllBusiness;
	}


	public Double getPriceTotalAllBusinessPaid() {
		return priceTotalAllBusinessPaid;
	}


	public String getRemindDateProjected() {
		return remindDateProjected;
	}


	public String getServiceDateActual() {
		return serviceDateActual;
	}


	public String getServiceDateProjected() {
		return serviceDateProjected;
	}


	public String getStartDate() {
		return startDate;
	}


	public Integer getTotalQuantity() {
		return totalQuantity;
	}


	public Boolean getTrialFlag() {
		return trialFlag;
	}


	public Boolean getXufeiFlag() {
		return xufeiFlag;
	}


	public Boolean getYwbgFlag() {
		return ywbgFlag;
	}


	public void setCanApplyInvoice(Boolean canApplyInvoice) {
		this.canApplyInvoice = canApplyInvoice;
	}


	public void setCustomer(Customer customer) {
		this.customer = customer;
	}


	public void setDepartmentId(Integer departmentId) {
		this.departmentId = departmentId;
	}


	public void setDepartmentRegionId(Integer departmentRegionId) {
		this.departmentRegionId = departmentRegionId;
	}


	public void setId(Integer id) {
		this.id = id;
	}


	public void setInvoiceFlag(Boolean invoiceFlag) {
		this.invoiceFlag = invoiceFlag;
	}


	public void setInvoiceId(Integer invoiceId) {
		this.invoiceId = invoiceId;
	}


	public void setLeaseYear(Integer leaseYear) {
		this.leaseYear = leaseYear;
	}


	public void setMemo(String memo) {
		this.memo = memo;
	}


	public void setMemoUser(User memoUser) {
		this.memoUser = memoUser;
	}


	public void setNum(String num) {
		this.num = num;
	}


	public void setPriceTotalAllBusiness(Double priceTotalAllBusiness) {
		this.priceTotalAllBusiness = priceTotalAllBusiness;
	}


	public void setPriceTotalAllBusinessPaid(Double priceTotalAllBusinessPaid) {
		this.priceTotalAllBusinessPaid = priceTotalAllBusinessPaid;
	}


	public void setRemindDateProjected(String remindDateProjected) {
		this.remindDateProjected = remindDateProjected;
	}


	public void setServiceDateActual(String serviceDateActual) {
		this.serviceDateActual = serviceDateActual;
	}



	public void setServiceDateProjected(String serviceDateProjected) {
		this.serviceDateProjected = serviceDateProjected;
	}


	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}


	public void setTotalQuantity(Integer totalQuantity) {
		this.totalQuantity = totalQuantity;
	}
	public void setTrialFlag(Boolean trialFlag) {
		this.trialFlag = trialFlag;
	}


	public void setXufeiFlag(Boolean xufeiFlag) {
		this.xufeiFlag = xufeiFlag;
	}


	public void setYwbgFlag(Boolean ywbgFlag) {
		this.ywbgFlag = ywbgFlag;
	}

	
	/**
	 * Stores the given set itself, so later changes to it show in this form. Passing null makes
	 * getLeaseExtinguisherItems return null.
	 */
	public void setLeaseExtinguisherItems(
			Set<LeaseExtinguisherItem> leaseExtinguisherItems) {
		this.leaseExtinguisherItems = leaseExtinguisherItems;
	}


	public Integer getDistance() {
		return distance;
	}


	public void setDistance(Integer distance) {
		this.distance = distance;
	}	
	
	public Integer getSettlementType() {
		return settlementType;
	}


	public void setSettlementType(Integer settlementType) {
		this.settlementType = settlementType;
	}
	
	//归档时间
	public String getArchiveTime() {
		return archiveTime;
	}


	public void setArchiveTime(String archiveTime) {
		this.archiveTime = archiveTime;
	}


	public User getArchiveUser() {
		return archiveUser;
	}


	public void setArchiveUser(User archiveUser) {
		this.archiveUser = archiveUser;
	}


	public String getAddress() {
		return address;
	}


	public String getAddressAlias() {
		return addressAlias;
	}


	public String getCustomerOrderNum() {
		return customerOrderNum;
	}


	public String getCustomerUserNames() {
		return customerUserNames;
	}


	public Department getDepartment() {
		return department;
	}


	public DepartmentRegion getDepartmentRegion() {
		return departmentRegion;
	}


	public Double getLatitude() {
		return latitude;
	}


	public String getLocationType() {
		return locationType;
	}


	public Double getLongitude() {
		return longitude;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public void setAddressAlias(String addressAlias) {
		this.addressAlias = addressAlias;
	}


	public void setCustomerOrderNum(String customerOrderNum) {
		this.customerOrderNum = customerOrderNum;
	}


	public void setCustomerUserNames(String customerUserNames) {
		this.customerUserNames = customerUserNames;
	}


	public void setDepartment(Department department) {
		this.department = department;
	}


	public void setDepartmentRegion(DepartmentRegion departmentRegion) {
		this.departmentRegion = departmentRegion;
	}


	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}


	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}


	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}


	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}


	public String getDistanceDesc() {
		return distanceDesc;
	}


	public void setDistanceDesc(String distanceDesc) {
		this.distanceDesc = distanceDesc;
	}


	public Boolean getBusinessJiesuanFlag() {
		return businessJiesuanFlag;
	}


	public void setBusinessJiesuanFlag(Boolean businessJiesuanFlag) {
		this.businessJiesuanFlag = businessJiesuanFlag;
	}

	public String getEndDate() {
		return endDate;
	}


	public String getMemoTime() {
		return memoTime;
	}


	public void setMemoTime(String memoTime) {
		this.memoTime = memoTime;
	}


	public String getApplyTime() {
		return applyTime;
	}


	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}


	public Integer getFormType() {
		return formType;
	}


	public void setFormType(Integer formType) {
		this.formType = formType;
	}


	public Integer getBoxTotalQuantity() {
		return boxTotalQuantity;
	}


	public void setBoxTotalQuantity(Integer boxTotalQuantity) {
		this.boxTotalQuantity = boxTotalQuantity;
	}


	public Boolean getBindServiceNumberFlag() {
		return bindServiceNumberFlag;
	}


	public void setBindServiceNumberFlag(Boolean bindServiceNumberFlag) {
		this.bindServiceNumberFlag = bindServiceNumberFlag;
	}

	public Boolean getNetApplyFlag() {
		return netApplyFlag;
	}

	public Boolean getNetPayFlag() {
		return netPayFlag;
	}

	public void setNetApplyFlag(Boolean netApplyFlag) {
		this.netApplyFlag = netApplyFlag;
	}

	public void setNetPayFlag(Boolean netPayFlag) {
		this.netPayFlag = netPayFlag;
	}
}

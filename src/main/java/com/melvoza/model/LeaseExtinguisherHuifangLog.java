/*
 * Serializable record of one follow-up entry, tied to a lease sub-form by
 * leaseExtinguisherSubFormId, with times, outcome codes, contact details and free-text feedback.
 * It is a plain bean: every getter returns its field and every setter overwrites it. Nothing
 * checks the values, derives one field from another or links fields together, so the code that
 * fills it decides which fields agree.
 */
package com.melvoza.model;

import java.io.Serializable;

public class LeaseExtinguisherHuifangLog  implements Serializable {

	// Fields
	private Long id;
	/**
	 * Integer, to match the Integer id of LeaseExtinguisherSubForm, while this record's own id is
	 * a Long; a sub-form id above Integer.MAX_VALUE (2147483647) cannot be stored here.
	 */
	private Integer leaseExtinguisherSubFormId;
	private String memo;
	private String applyTime;
	/**
	 * Boxed Boolean with three states: null when never set, which is distinct from false.
	 */
	private Boolean autoInsert;
	
	/**
	 * Times and dates in this class are Strings, so no format is checked. Sorting with compareTo
	 * is textual, not chronological, unless every writer uses one fixed-width pattern.
	 */
	private String completeTime;
	/**
	 * Kept apart from str_leaseExtinguisherAbnormalItems; nothing here makes the count match the
	 * listed items.
	 */
	private Integer abnormalQuantity;
	private Integer result;
	private String phoneNumber;
	private String huifangDate;

	/**
	 * Sits beside huifangDate with no conversion between them, so each must be set on its own.
	 */
	private String strHuifangDate;
	private String strHeaderPerson;
	private String strFuzeren;
	private String strFuzerenUsername;
	
	/**
	 * These Integer codes start out null, not 0, so unboxing them to int before they are set
	 * throws NullPointerException.
	 */
	private Integer huifangType;
	private Integer situationServiceAttitude;
	private Integer situationLogistics;
	private Integer situationPushMsg;
	private String commentsAndSuggestions;
	private String questionsAndResults;
	private String str_leaseExtinguisherAbnormalItems;
	
	public Integer getAbnormalQuantity() {
		return abnormalQuantity;
	}
	public String getApplyTime() {
		return applyTime;
	}
	/**
	 * Can return null. Writing if (log.getAutoInsert()) unboxes and throws NullPointerException in
	 * that case, whereas Boolean.TRUE.equals(log.getAutoInsert()) treats null as false.
	 */
	public Boolean getAutoInsert() {
		return autoInsert;
	}	
	public String getCommentsAndSuggestions() {
		return commentsAndSuggestions;
	}
	public String getCompleteTime() {
		return completeTime;
	}
	public String getHuifangDate() {
		return huifangDate;
	}
	public Integer getHuifangType() {
		return huifangType;
	}
	public Long getId() {
		return id;
	}
	public Integer getLeaseExtinguisherSubFormId() {
		return leaseExtinguisherSubFormId;
	}
	public String getMemo() {
		return memo;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public String getQuestionsAndResults() {
		return questionsAndResults;
	}
	public Integer getResult() {
		return result;
	}
	public Integer getSituationLogistics() {
		return situationLogistics;
	}
	public Integer getSituationPushMsg() {
		return situationPushMsg;
	}
	public Integer getSituationServiceAttitude() {
		return situationServiceAttitude;
	}
	public String getStrFuzeren() {
		return strFuzeren;
	}
	public String getStrFuzerenUsername() {
		return strFuzerenUsername;
	}
	
	public String getStrHeaderPerson() {
		return strHeaderPerson;
	}
	public String getStrHuifangDate() {
		return strHuifangDate;
	}
	public String getStr_leaseExtinguisherAbnormalItems() {
		return str_leaseExtinguisherAbnormalItems;
	}
	public void setAbnormalQuantity(Integer abnormalQuantity) {
		this.abnormalQuantity = abnormalQuantity;
	}
	
	
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}	
	public void setAutoInsert(Boolean autoInsert) {
		this.autoInsert = autoInsert;
	}
	public void setCommentsAndSuggestions(String commentsAndSuggestions) {
		this.commentsAndSuggestions = commentsAndSuggestions;
	}
	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}
	public void setHuifangDate(String huifangDate) {
		this.huifangDate = huifangDate;
	}
	public void setHuifangType(Integer huifangType) {
		this.huifangType = huifangType;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setLeaseExtinguisherSubFormId(Integer leaseExtinguisherSubFormId) {
		this.leaseExtinguisherSubFormId = leaseExtinguisherSubFormId;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public void setQuestionsAndResults(String questionsAndResults) {
		this.questionsAndResults = questionsAndResults;
	}
	public void setResult(Integer result) {
		this.result = result;
	}
	public void setSituationLogistics(Integer situationLogistics) {
		this.situationLogistics = situationLogistics;
	}
	public void setSituationPushMsg(Integer situationPushMsg) {
		this.situationPushMsg = situationPushMsg;
	}
	public void setSituationServiceAttitude(Integer situationServiceAttitude) {
		this.situationServiceAttitude = situationServiceAttitude;
	}
	public void setStrFuzeren(String strFuzeren) {
		this.strFuzeren = strFuzeren;
	}
	public void setStrFuzerenUsername(String strFuzerenUsername) {
		this.strFuzerenUsername = strFuzerenUsername;
	}	
	public void setStrHeaderPerson(String strHeaderPerson) {
		this.strHeaderPerson = strHeaderPerson;
	}
	public void setStrHuifangDate(String strHuifangDate) {
		this.strHuifangDate = strHuifangDate;
	}
	public void setStr_leaseExtinguisherAbnormalItems(
			String str_leaseExtinguisherAbnormalItems) {
		this.str_leaseExtinguisherAbnormalItems = str_leaseExtinguisherAbnormalItems;
	}
	

}

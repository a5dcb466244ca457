/*
 * Holds one custom request as it moves through a process: who applied and from which department,
 * what was asked, when it is wanted, and the current activity of its process instance, with
 * completion state and the reasons for a refusal or a failure. The class only stores values and
 * nothing here fills, orders or checks them. Every time is kept as a String in whatever format the
 * caller sets.
 */
package com.melvoza.model;

import java.io.Serializable;

public class CustomizeTask implements Serializable{
		
	private Integer id;
	
	private String num;
	//部门
	private Department department;
	/**
	 * departmentName is stored apart from department, and setDepartment does not update it, so
	 * code that changes one must also set the other to keep them matching.
	 */
	private String departmentName;
	//申请内容
	private String content;
	
	//申请人
	private Integer applyUserId;
	/**
	 * The applicant is held three ways, as applyUserId, applyUserName and applyUser. Each setter
	 * writes only its own field, so the three can drift apart unless they are set together.
	 */
	private String applyUserName;
	private User applyUser;
	
	//期望完成时间
	private String expectTime;
	
	//申请时间
	private String applyTime;
	
	//执行流程实例ID
	private String processInstanceId;
	
	//任务ID
	private String actId;
	
	//任务名称
	private String actName;
	
	//任务顺序号
	private Integer actSort;
	
	//已完成
	private Boolean completed;
	
	//待办人
	private String assigneeUserNames;
	
	//完成时间
	private String completeTime;
	
	//审核不通过原因
	private String refuseReason;
	
	//完工失败原因
	private String failReason;

	public String getActId() {
		return actId;
	}

	public String getActName() {
		return actName;
	}

	/**
	 * actSort is a boxed Integer and is null until set, so sorting tasks by it needs a null check
	 * before unboxing.
	 */
	public Integer getActSort() {
		return actSort;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public User getApplyUser() {
		return applyUser;
	}

	public Integer getApplyUserId() {
		return applyUserId;
	}

	public String getApplyUserName() {
		return applyUserName;
	}
	
	/**
	 * assigneeUserNames is a single String that this class never splits or joins, so the separator
	 * between several names is whatever the code that sets it uses.
	 */
	public String getAssigneeUserNames() {
		return assigneeUserNames;
	}


	public String getCompleteTime() {
		return completeTime;
	}

	/**
	 * Returns a boxed Boolean that stays null until setCompleted is called, so a test such as if
	 * (task.getCompleted()) throws NullPointerException on a task whose state was never set.
	 */
	public Boolean getCompleted() {
		return completed;
	}

	public String getContent() {
		return content;
	}

	public Department getDepartment() {
		return department;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getExpectTime() {
		return expectTime;
	}

	public String getFailReason() {
		return failReason;
	}

	public Integer getId() {
		return id;
	}

	public String getNum() {
		return num;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public String getRefuseReason() {
		return refuseReason;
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

	public void setApplyUserId(Integer applyUserId) {
		this.applyUserId = applyUserId;
	}

	public void setApplyUserName(String applyUserName) {
		this.applyUserName = applyUserName;
	}

	public void setAssigneeUserNames(String assigneeUserNames) {
		this.assigneeUserNames = assigneeUserNames;
	}

	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}

	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setExpectTime(String expectTime) {
		this.expectTime = expectTime;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}

}

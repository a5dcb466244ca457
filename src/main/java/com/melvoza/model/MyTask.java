/*
 * Carries one workflow task as flat fields: task and process identifiers, a related
 * BusinessObject, and display data such as the name, time and description. Each field has a
 * matching getter and setter with no checks. Since the class is Serializable, a BusinessObject it
 * holds must also be serializable for serialization to succeed.
 */
package com.melvoza.model;

import java.io.Serializable;

public class MyTask implements Serializable {
	
	private String id; //任务ID
	private String dfKey; //流程DF key
	private String dfName;//流程名称
	private String processInstancId;//流程实例ID
	private String taskName; //任务名称
	private String taskDfKey;//任务DF KEY
	/**
	 * The caller's object is stored by reference, so later changes to it show through this task.
	 */
	private BusinessObject businessObject; // task 相关业务对象
	/**
	 * The time is kept as text rather than as a date, so parsing and ordering are left to callers.
	 */
	private String createTime; // 创建时间
	private String desc;//描述
	private String assignee; // 签收人
	/**
	 * identityLinks and form are plain strings, and this class imposes no format on them.
	 */
	private String identityLinks;
	private String form;
	/**
	 * sortnum is boxed and starts as null, unlike needApprove.
	 */
	private Integer sortnum;
	/**
	 * This field is primitive and explicitly false, so a new task reports that no approval is
	 * needed until setNeedApprove(true) is called.
	 */
	private boolean needApprove = false;
	
	
	public String getAssignee() {
		return assignee;
	}
	public BusinessObject getBusinessObject() {
		return businessObject;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getDesc() {
		return desc;
	}
	public String getDfKey() {
		return dfKey;
	}
	public String getDfName() {
		return dfName;
	}
	public String getForm() {
		return form;
	}
	public String getId() {
		return id;
	}
	public String getIdentityLinks() {
		return identityLinks;
	}
	public String getProcessInstancId() {
		return processInstancId;
	}
	public Integer getSortnum() {
		return sortnum;
	}
	public String getTaskDfKey() {
		return taskDfKey;
	}
	public String getTaskName() {
		return taskName;
	}
	public boolean isNeedApprove() {
		return needApprove;
	}
	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}
	public void setBusinessObject(BusinessObject businessObject) {
		this.businessObject = businessObject;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setDfKey(String dfKey) {
		this.dfKey = dfKey;
	}
	public void setDfName(String dfName) {
		this.dfName = dfName;
	}
	public void setForm(String form) {
		this.form = form;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIdentityLinks(String identityLinks) {
		this.identityLinks = identityLinks;
	}
	public void setNeedApprove(boolean needApprove) {
		this.needApprove = needApprove;
	}
	public void setProcessInstancId(String processInstancId) {
		this.processInstancId = processInstancId;
	}
	public void setSortnum(Integer sortnum) {
		this.sortnum = sortnum;
	}
	public void setTaskDfKey(String taskDfKey) {
		this.taskDfKey = taskDfKey;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	

}

/*
 * Holds one document record as it moves through a process: who released it and when, its number,
 * title and content, the process instance and current node, the viewers, and the review outcome.
 * Fields are set and read through plain accessors. Times are kept as strings, and nothing ties the
 * review fields to the current node.
 */
package com.melvoza.model;

import java.io.Serializable;

public class OfficeDocument implements Serializable {

	private Integer id;
	/**
	 * releaseUser and reviewer are User references that stay null until set. They share state with
	 * whatever User objects the caller passes in.
	 */
	private User releaseUser; // 发文人
	private String releaseTime; // 发文时间
	private String lastModifiedTime; // 修改时间 
	private String num;
	private String title;
	private String content; // 公告内容
	private String processInstanceId; // 流程实例ID
	private String actId; // 当前节点 ID
	private String actName; // 当前节点名称
	/**
	 * actSort is boxed and stays null until set, so code that compares sort numbers must handle
	 * null.
	 */
	private Integer actSort; // 当前节点排序号
	/**
	 * The whole list lives in one string, and this class does no splitting or validation of it.
	 */
	private String viewers; // 查阅人ID list
	private User reviewer; // 审核人 
	private String reviewTime;  // 审核时间
	/**
	 * refuseReason, reviewTime and reviewer are set independently, so setting one leaves the
	 * others unchanged.
	 */
	private String refuseReason;  // 审核拒绝原因

	public String getActId() {
		return actId;
	}

	public String getActName() {
		return actName;
	}

	public Integer getActSort() {
		return actSort;
	}

	public String getContent() {
		return content;
	}

	public Integer getId() {
		return id;
	}

	public String getLastModifiedTime() {
		return lastModifiedTime;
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

	public String getReleaseTime() {
		return releaseTime;
	}

	public User getReleaseUser() {
		return releaseUser;
	}

	public String getReviewTime() {
		return reviewTime;
	}

	public User getReviewer() {
		return reviewer;
	}

	public String getTitle() {
		return title;
	}

	public String getViewers() {
		return viewers;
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

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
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

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public void setReleaseUser(User releaseUser) {
		this.releaseUser = releaseUser;
	}

	public void setReviewTime(String reviewTime) {
		this.reviewTime = reviewTime;
	}

	public void setReviewer(User reviewer) {
		this.reviewer = reviewer;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setViewers(String viewers) {
		this.viewers = viewers;
	} 
}

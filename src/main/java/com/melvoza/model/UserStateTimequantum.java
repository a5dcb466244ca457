/*
 * Carries one record tying a user to a start and end date, with review, state and process fields,
 * as a serializable bean of plain getter and setter pairs. Nothing checks the values: dateStart
 * may come after dateEnd, and the type and state integers take any value. It has no equals or
 * hashCode, so two instances are equal only when they are the same object, even if their id fields
 * match.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.Date;

public class UserStateTimequantum implements Serializable {
    private String actId;//流程id
    private String actName;//流程名
    private Integer actSort;//流程属类
    /**
     * Date is mutable and kept by reference: changing a Date obtained from getDateEnd or
     * getDateStart changes this record too.
     */
    private Date dateEnd;
    private Integer dateEndType;
    private Date dateStart;

    private Integer dateStartType;
    /**
     * Boolean wrapper: null until setEffective runs, and unboxing null in a condition throws
     * NullPointerException.
     */
    private Boolean effective;
    private Integer id;
    private String memo;
    /**
     * Held as a String, not a number type, so sorting or comparing these values orders them as
     * text.
     */
    private String num;
    private String processInstanceId;
    private Date releaseTime;
    private Date reviewTime;
    private User reviewer;
    private Integer state;
    /**
     * user and userId are separate fields and neither setter updates the other, so they can
     * disagree unless the caller sets both.
     */
    private User user;
    private Integer userId;

    public String getActId() {
        return actId;
    }

    public String getActName() {
        return actName;
    }

    public Integer getActSort() {
        return actSort;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public Integer getDateEndType() {
        return dateEndType;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public Integer getDateStartType() {
        return dateStartType;
    }

    public Boolean getEffective() {
        return effective;
    }

    public Integer getId() {
        return id;
    }

    public String getMemo() {
        return memo;
    }

    public String getNum() {
        return num;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public Date getReleaseTime() {
        return releaseTime;
    }

    public Date getReviewTime() {
        return reviewTime;
    }

    public User getReviewer() {
        return reviewer;
    }

    public Integer getState() {
        return state;
    }

    public User getUser() {
        return user;
    }

    public Integer getUserId() {
        return userId;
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

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setDateEndType(Integer dateEndType) {
        this.dateEndType = dateEndType;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public void setDateStartType(Integer dateStartType) {
        this.dateStartType = dateStartType;
    }

    public void setEffective(Boolean effective) {
        this.effective = effective;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public void setReleaseTime(Date releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setReviewTime(Date reviewTime) {
        this.reviewTime = reviewTime;
    }

    public void setReviewer(User reviewer) {
        this.reviewer = reviewer;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * Replaces the user object only; userId keeps its old value.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}

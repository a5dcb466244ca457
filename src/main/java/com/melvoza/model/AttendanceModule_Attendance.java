/*
 * Holds one attendance record as a plain bean. It carries the user, the time and date of the
 * sign-in, the shift in timeType, a numeric state code and a location, plus fields for an approval
 * flow and the last edit. Every field is a boxed type or an object reference, so any of them can
 * be null until it is set. The getters and setters only read and write the field, with no checks.
 * The static getStateDisplay turns a state code into its label without needing an instance.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 考勤
 *
 */
public class AttendanceModule_Attendance implements Serializable {
    private Integer id;//主键
    private String num;//编号

    private User user;//对应用户
    private Date attendanceTime;//考勤时间
    private Date attendanceDate;//考勤日期
    private Integer timeType;//班次
    /**
     * Uses the same code numbers that getStateDisplay maps to labels. A value outside 1 to 7 is
     * stored as given, but its label shows as an empty string.
     */
    private Integer state;//状态 1:正常;2:迟到;3:未签;4:请假;5:休假;6:出差;7:调动
    /**
     * stateNeedChange and stateOld sit beside state, so a requested code and the earlier stored
     * code can be held together with the current one. Nothing in this class copies values between
     * the three.
     */
    private Integer stateNeedChange;//需要更改的状态
    private Integer stateOld;//原数据库状态
    private Double latitude;//纬度
    private Double longitude;//经度


    private String actId;//流程Id
    private String actName;//流程名称
    private Integer actSort;//流程顺序
    private User reviewer;//审核人
    private Date reviewTime;//审核时间
    private Date lastModifiedTime;//最后操作时间
    private User lastModifiedUser;//最后操作人
    private String memo;//备注
    private String  processInstanceId;//工作流任务Id
    /**
     * Has no inline comment. Like the other Date fields, it stays null until setChangeApplyTime is
     * called.
     */
    private Date changeApplyTime;


    /**
     * Maps a state code to its display label with a switch over the seven known codes, so 2 gives
     * "迟到" and 7 gives "调动". A null code and any code outside 1 to 7, such as 0 or 8, both give an
     * empty string. Callers therefore cannot tell a missing state from an unknown one by the
     * result alone.
     */
    public static String getStateDisplay(Integer state) {
        // The null check must come before the switch, because switching on a null Integer unboxes
        // it and throws NullPointerException.
        if (state == null)
            return "";
        switch (state) {
            case 1:
                return "正常";
            case 2:
                return "迟到";
            case 3:
                return "未签";
            case 4:
                return "请假";
            case 5:
                return "休假";
            case 6:
                return "出差";
            case 7:
                return "调动";
            default:
                return "";
        }

    }

    public String getActId() {
        return actId;
    }

    public String getActName() {
        return actName;
    }

    public Integer getActSort() {
        return actSort;
    }

    public Date getAttendanceDate() {
        return attendanceDate;
    }

    public Date getAttendanceTime() {
        return attendanceTime;
    }

    public Date getChangeApplyTime() {
        return changeApplyTime;
    }

    public Integer getId() {
        return id;
    }

    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }

    public User getLastModifiedUser() {
        return lastModifiedUser;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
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

    public Date getReviewTime() {
        return reviewTime;
    }

    public User getReviewer() {
        return reviewer;
    }

    public Integer getState() {
        return state;
    }

    public Integer getStateNeedChange() {
        return stateNeedChange;
    }

    public Integer getStateOld() {
        return stateOld;
    }

    public Integer getTimeType() {
        return timeType;
    }

    public User getUser() {
        return user;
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

    public void setAttendanceDate(Date attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public void setAttendanceTime(Date attendanceTime) {
        this.attendanceTime = attendanceTime;
    }

    public void setChangeApplyTime(Date changeApplyTime) {
        this.changeApplyTime = changeApplyTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public void setLastModifiedUser(User lastModifiedUser) {
        this.lastModifiedUser = lastModifiedUser;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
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

    public void setReviewTime(Date reviewTime) {
        this.reviewTime = reviewTime;
    }

    public void setReviewer(User reviewer) {
        this.reviewer = reviewer;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setStateNeedChange(Integer stateNeedChange) {
        this.stateNeedChange = stateNeedChange;
    }

    public void setStateOld(Integer stateOld) {
        this.stateOld = stateOld;
    }

    public void setTimeType(Integer timeType) {
        this.timeType = timeType;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

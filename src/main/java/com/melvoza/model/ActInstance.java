/*
 * A serializable bean describing one activity instance: its name, assignee User and candidate
 * string, start and end times held as strings, and its duration both in milliseconds and as a
 * preformatted string. The two duration fields are set independently. Nothing here derives one
 * from the other or checks that they agree.
 */
package com.melvoza.model;

import java.io.Serializable;

public class ActInstance implements Serializable {
    private String activityName;
    /**
     * 分配者实体
     */
    private User assignee;
    /**
     * Held as a plain string, unlike assignee, which is a full User.
     */
    private String candidate;
    /**
     * 毫秒
     */
    private Long durationInMillis;
    /**
     * 耗时字符串
     */
    private String durationTimeStr;
    /**
     * 结束时间
     */
    private String endTime;
    /**
     * 开始时间
     */
    private String startTime;

    public String getActivityName() {
        return activityName;
    }

    public User getAssignee() {
        return assignee;
    }

    public String getCandidate() {
        return candidate;
    }

    /**
     * Boxed, so this returns null when no duration was set.
     */
    public Long getDurationInMillis() {
        return durationInMillis;
    }

    public String getDurationTimeStr() {
        return durationTimeStr;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAssignee(User assignee) {
        this.assignee = assignee;
    }

    public void setCandidate(String candidate) {
        this.candidate = candidate;
    }

    public void setDurationInMillis(Long durationInMillis) {
        this.durationInMillis = durationInMillis;
    }

    public void setDurationTimeStr(String durationTimeStr) {
        this.durationTimeStr = durationTimeStr;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}

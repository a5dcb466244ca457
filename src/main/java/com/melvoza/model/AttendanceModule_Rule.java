/*
 * Holds one attendance rule as a plain bean: its name, release time and releasing user, then four
 * blocks of settings. Each block is an enable flag plus three time strings. The blocks are named
 * by a wt_ or sm_ prefix and an am or pm part, giving wt_am, wt_pm, sm_am and sm_pm. Each block
 * has the same shape: normal start, normal end and late end. All times are stored as String, so
 * parsing and comparing them falls to the code that reads the rule. The accessors only get and set
 * fields.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 *
 *  考勤规则
 */
public class AttendanceModule_Rule implements Serializable{
    private Integer id;//主键ID
    private String name;//规则名称
    /**
     * Stored as a String, not a Date, so no date format is enforced when it is set.
     */
    private String releaseTime;//发布时间
    private String releaseUserName;//发布人名称
    /**
     * Declared Boolean rather than boolean, so an unset flag is null, not false. Code that tests
     * it in a condition through unboxing will throw on null.
     */
    private Boolean wt_am_flag;//是否启用上午
    /**
     * This field and the next two make up the wt_am window: the normal start, the normal end and
     * the end of the late period. Their names order them as start, normal end, late end, but
     * nothing here checks that order or the format of the text.
     */
    private String wt_am_state_normal_time_start;
    private String wt_am_state_normal_time_end;
    private String wt_am_state_late_time_end;
    /**
     * Starts the wt_pm block, built the same way as wt_am with its own flag and three times.
     */
    private Boolean wt_pm_flag;//是否启用下午
    private String wt_pm_state_normal_time_start;
    private String wt_pm_state_normal_time_end;
    private String wt_pm_state_late_time_end;
    /**
     * The sm_ blocks repeat the wt_ layout field for field. The inline comments on this flag and
     * on sm_pm_flag match those on the wt_ flags, so the prefix is the only thing that tells the
     * blocks apart.
     */
    private Boolean sm_am_flag;//是否启用上午
    private String sm_am_state_normal_time_start;
    private String sm_am_state_normal_time_end;
    private String sm_am_state_late_time_end;
    private Boolean sm_pm_flag;//是否启用下午
    private String sm_pm_state_normal_time_start;
    private String sm_pm_state_normal_time_end;
    private String sm_pm_state_late_time_end;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getReleaseUserName() {
        return releaseUserName;
    }

    public Boolean getSm_am_flag() {
        return sm_am_flag;
    }

    public String getSm_am_state_late_time_end() {
        return sm_am_state_late_time_end;
    }

    public String getSm_am_state_normal_time_end() {
        return sm_am_state_normal_time_end;
    }

    public String getSm_am_state_normal_time_start() {
        return sm_am_state_normal_time_start;
    }

    public Boolean getSm_pm_flag() {
        return sm_pm_flag;
    }

    public String getSm_pm_state_late_time_end() {
        return sm_pm_state_late_time_end;
    }

    public String getSm_pm_state_normal_time_end() {
        return sm_pm_state_normal_time_end;
    }

    public String getSm_pm_state_normal_time_start() {
        return sm_pm_state_normal_time_start;
    }

    public Boolean getWt_am_flag() {
        return wt_am_flag;
    }

    public String getWt_am_state_late_time_end() {
        return wt_am_state_late_time_end;
    }

    public String getWt_am_state_normal_time_end() {
        return wt_am_state_normal_time_end;
    }

    public String getWt_am_state_normal_time_start() {
        return wt_am_state_normal_time_start;
    }

    public Boolean getWt_pm_flag() {
        return wt_pm_flag;
    }

    public String getWt_pm_state_late_time_end() {
        return wt_pm_state_late_time_end;
    }

    public String getWt_pm_state_normal_time_end() {
        return wt_pm_state_normal_time_end;
    }

    public String getWt_pm_state_normal_time_start() {
        return wt_pm_state_normal_time_start;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setReleaseUserName(String releaseUserName) {
        this.releaseUserName = releaseUserName;
    }

    public void setSm_am_flag(Boolean sm_am_flag) {
        this.sm_am_flag = sm_am_flag;
    }

    public void setSm_am_state_late_time_end(String sm_am_state_late_time_end) {
        this.sm_am_state_late_time_end = sm_am_state_late_time_end;
    }

    public void setSm_am_state_normal_time_end(String sm_am_state_normal_time_end) {
        this.sm_am_state_normal_time_end = sm_am_state_normal_time_end;
    }

    public void setSm_am_state_normal_time_start(String sm_am_state_normal_time_start) {
        this.sm_am_state_normal_time_start = sm_am_state_normal_time_start;
    }

    public void setSm_pm_flag(Boolean sm_pm_flag) {
        this.sm_pm_flag = sm_pm_flag;
    }

    public void setSm_pm_state_late_time_end(String sm_pm_state_late_time_end) {
        this.sm_pm_state_late_time_end = sm_pm_state_late_time_end;
    }

    public void setSm_pm_state_normal_time_end(String sm_pm_state_normal_time_end) {
        this.sm_pm_state_normal_time_end = sm_pm_state_normal_time_end;
    }

    public void setSm_pm_state_normal_time_start(String sm_pm_state_normal_time_start) {
        this.sm_pm_state_normal_time_start = sm_pm_state_normal_time_start;
    }

    public void setWt_am_flag(Boolean wt_am_flag) {
        this.wt_am_flag = wt_am_flag;
    }

    public void setWt_am_state_late_time_end(String wt_am_state_late_time_end) {
        this.wt_am_state_late_time_end = wt_am_state_late_time_end;
    }

    public void setWt_am_state_normal_time_end(String wt_am_state_normal_time_end) {
        this.wt_am_state_normal_time_end = wt_am_state_normal_time_end;
    }

    public void setWt_am_state_normal_time_start(String wt_am_state_normal_time_start) {
        this.wt_am_state_normal_time_start = wt_am_state_normal_time_start;
    }

    public void setWt_pm_flag(Boolean wt_pm_flag) {
        this.wt_pm_flag = wt_pm_flag;
    }

    public void setWt_pm_state_late_time_end(String wt_pm_state_late_time_end) {
        this.wt_pm_state_late_time_end = wt_pm_state_late_time_end;
    }

    public void setWt_pm_state_normal_time_end(String wt_pm_state_normal_time_end) {
        this.wt_pm_state_normal_time_end = wt_pm_state_normal_time_end;
    }

    public void setWt_pm_state_normal_time_start(String wt_pm_state_normal_time_start) {
        this.wt_pm_state_normal_time_start = wt_pm_state_normal_time_start;
    }
}

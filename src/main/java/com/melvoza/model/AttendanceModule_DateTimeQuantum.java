/*
 * Stores a date range as a plain bean: a start and end Date, a type code for each end, and a
 * state. The accessors only get and set fields.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 考勤日期时间段
 *
 */
public class AttendanceModule_DateTimeQuantum implements Serializable {
    private Integer id;//主键
    private Date dateStart;//开始日期
    private Date dateEnd;//结束日期
    private Integer dateStartType; //开始日期类型
    /**
     * Mirrors dateStartType for the end of the range. Nothing here checks that dateEnd falls after
     * dateStart.
     */
    private Integer dateEndType;
    private Integer state;//状态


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

    public Integer getId() {
        return id;
    }

    public Integer getState() {
        return state;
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

    public void setId(Integer id) {
        this.id = id;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}

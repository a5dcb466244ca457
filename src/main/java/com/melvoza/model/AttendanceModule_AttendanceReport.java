/*
 * Carries one user's attendance totals as a plain bean, with seven total fields, a memo and the
 * user. The normal, late and unsigned totals are Integer, while the other four totals are String.
 * Whatever fills this report must therefore supply those four as text. The getters and setters
 * only read and write the fields.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * 考勤表
 *
 */
public class  AttendanceModule_AttendanceReport implements Serializable {
    private Integer total_normal;//总共正常
    private Integer total_late;//总共迟到
    private Integer total_notattend;//总共未签
    private String total_qingjia;//总共请假
    private String total_xiujia;//总共休假
    private String total_chuchai;//总共出差
    private String total_diaodong;//总共调动
    private String memo;//备注
    /**
     * The user these totals belong to. The class has no id field of its own, so this reference is
     * the only field that tells one report row from another.
     */
    private User user;//用户

    public String getMemo() {
        return memo;
    }

    public String getTotal_chuchai() {
        return total_chuchai;
    }

    public String getTotal_diaodong() {
        return total_diaodong;
    }

    public Integer getTotal_late() {
        return total_late;
    }

    public Integer getTotal_normal() {
        return total_normal;
    }

    public Integer getTotal_notattend() {
        return total_notattend;
    }

    public String getTotal_qingjia() {
        return total_qingjia;
    }

    public String getTotal_xiujia() {
        return total_xiujia;
    }

    public User getUser() {
        return user;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setTotal_chuchai(String total_chuchai) {
        this.total_chuchai = total_chuchai;
    }

    public void setTotal_diaodong(String total_diaodong) {
        this.total_diaodong = total_diaodong;
    }

    public void setTotal_late(Integer total_late) {
        this.total_late = total_late;
    }

    public void setTotal_normal(Integer total_normal) {
        this.total_normal = total_normal;
    }

    public void setTotal_notattend(Integer total_notattend) {
        this.total_notattend = total_notattend;
    }

    public void setTotal_qingjia(String total_qingjia) {
        this.total_qingjia = total_qingjia;
    }

    public void setTotal_xiujia(String total_xiujia) {
        this.total_xiujia = total_xiujia;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

/*
 * A serializable bean holding a sort number, a name with its detail text, an approval flag and a
 * form name. It has getters and setters for each field, plus a toString that lists all five.
 */
package com.melvoza.model;

import java.io.Serializable;

public class ActImpDocs implements Serializable {
    /**
     * 排序
     */
    private Integer sortnum;
    /**
     * 名称详细
     */
    private String desc;
    /**
     * 名称
     */
    private String name;
    /**
     * 审批
     */
    private Boolean needApprove;

    private String form;

    /**
     * Defaults are sortnum 1000 and an empty name and desc. form and needApprove stay null.
     */
    public ActImpDocs(){
        sortnum = 1000;
        desc = "";
        name = "";
    }

    /**
     * Arguments come in the order name, desc, sortnum, form, needApprove, which differs from the
     * field order. None are checked for null.
     */
    public ActImpDocs(String name, String desc, Integer sortnum, String form, Boolean needApprove) {
        super();
        this.sortnum = sortnum;
        this.desc = desc;
        this.name = name;
        this.form = form;
        this.needApprove = needApprove;
    }

    public String getDesc() {
        return desc;
    }

    public String getForm() {
        return form;
    }

    public String getName() {
        return name;
    }

    public Boolean getNeedApprove() {
        return needApprove;
    }

    public Integer getSortnum() {
        return sortnum;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedApprove(Boolean needApprove) {
        this.needApprove = needApprove;
    }

    public void setSortnum(Integer sortnum) {
        this.sortnum = sortnum;
    }

    @Override
    public String toString() {
        return "ActImpDocs [sortnum=" + sortnum + ", desc=" + desc + ", name=" + name + ", needApprove=" + needApprove
                + ", form=" + form + "]";
    }
}

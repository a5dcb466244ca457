/*
 * Holds one system message, with its id, read flag, type name, apply time, title and content, each
 * with a plain getter and setter on a serializable object.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * System message of the current user.
 */
public class SysMsg implements Serializable {
    private Integer id;
    /**
     * A Boolean wrapper, so besides true and false it can be null when never set.
     */
    private Boolean isread;
    private String typeName;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String applyTime;
    private String title;
    private String content;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIsread() {
        return isread;
    }

    public void setIsread(Boolean isread) {
        this.isread = isread;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

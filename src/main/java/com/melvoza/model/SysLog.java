/*
 * Holds one log entry's id and content text as a plain serializable data object with getters and
 * setters.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * One system log line.
 */
public class SysLog implements Serializable {
    private Integer id;
    private String content;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

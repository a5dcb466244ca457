/*
 * Holds one comment on a daily report: its id, text, release time and the user who wrote it, as a
 * serializable object with plain getters and setters.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * Comment on a daily report.
 */
public class DailyReportComment implements Serializable {
    private Integer id;
    private String content;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String releaseTime;
    private User user;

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

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

/*
 * A serializable record of one contract image: its id, the stored file path in url, a release time
 * kept as unparsed text, and a User. It has getters and setters only, with no checks.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * Image attached to a lease contract; url is the stored file path.
 */
public class ContractAttachment implements Serializable {
    private Integer id;
    private String url;
    private String releaseTime;
    /**
     * Serializing this record also serializes the nested User, so writing fails unless User is
     * Serializable too.
     */
    private User user;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
